/*
 * Declares a factory whose make method builds a T and may throw instantiation or access
 * exceptions.
 */
package cn.garmevio.widget.subscaleview.decoder;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException;
}
