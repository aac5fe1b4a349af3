/*
 * Unchecked exception signalling that an instance could not be built, with an optional message.
 */
package com.miterix.fly;

public class CreationException extends RuntimeException {
    public CreationException(){
        super();
    }
    public CreationException(String msg){
        super(msg);
    }
    private static final long serialVersionUID = -5573915682183186753L;

}
