/*
 * Adds no methods to IMessageReceiver; receivers differ by type alone.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {
}
