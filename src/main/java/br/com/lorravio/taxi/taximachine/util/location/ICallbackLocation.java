/*
 * Callback that takes one Location measurement; it extends Serializable, so implementations can be
 * serialized.
 */
package br.com.lorravio.taxi.taximachine.util.location;

import android.location.Location;

import java.io.Serializable;

public interface ICallbackLocation extends Serializable {
	public void measurementTaken(Location e);
	
}
