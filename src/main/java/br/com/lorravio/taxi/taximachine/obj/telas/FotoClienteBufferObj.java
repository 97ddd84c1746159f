/*
 * Holds one photo as raw bytes in a lazily created singleton until apagar sets it to null.
 */
package br.com.lorravio.taxi.taximachine.obj.telas;

import java.io.Serializable;

public class FotoClienteBufferObj implements Serializable{
	
	
	
	private static final long serialVersionUID = -8092187617487123005L;
	private static FotoClienteBufferObj instance;
	private byte[] foto;
	

	public void apagar() {
		setFoto(null);		
	}

	public static FotoClienteBufferObj getInstance() {
		if(instance==null) {
			instance = new FotoClienteBufferObj();
		}
		return instance;
	}

	public byte[] getFoto() {
		return foto;
	}

	public void setFoto(byte[] foto) {
		this.foto = foto;
	}
	
	
	

}
