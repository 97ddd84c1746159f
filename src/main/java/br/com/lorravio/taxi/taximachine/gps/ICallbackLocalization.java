/*
 * Callback that receives each location measurement as a GPSDataObj; the interface extends
 * Serializable.
 */
package br.com.lorravio.taxi.taximachine.gps;

import java.io.Serializable;

public interface ICallbackLocalization extends Serializable {
    public void measurementTaken(GPSDataObj currentLocation);

}
