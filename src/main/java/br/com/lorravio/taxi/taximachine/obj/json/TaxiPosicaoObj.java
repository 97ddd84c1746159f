/*
 * Holds one taxi position report: user and driver ids, coordinates, the strings km and sec,
 * accuracy, speed and elapsed time, plus an optional nested response. The fields are plain values
 * with matching getters and setters and no validation or derived state. The nested TaxiPosicaoJson
 * carries a vertices matrix and several short string fields, kept as given. Because
 * TaxiPosicaoJson is an inner (non-static) class, code outside this class must create it through
 * an existing instance, as in outer.new TaxiPosicaoJson().
 */
package br.com.lorravio.taxi.taximachine.obj.json;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;

@SuppressWarnings("unused")
public class TaxiPosicaoObj extends DefaultObj {

	/**
	 * Java serialization compares this value when reading a stored instance, so changing it makes
	 * earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 463263566388215856L;

	private String user_id;
	/**
	 * Boxed Double, so a position may have no coordinate; callers that unbox it must check for
	 * null first.
	 */
	private Double latitude;
	private Double longitude;
	private String taxista_id;
	private TaxiPosicaoObj.TaxiPosicaoJson response;
	/**
	 * Distance and seconds are kept as text, so any arithmetic needs the caller to parse them.
	 */
	private String km;
	private String sec;
	/**
	 * Primitive fields start at 0 when never set, so a zero here cannot be told apart from a
	 * missing value.
	 */
	private float acuracia;
	private float velocidade;
	private long tempoDecorrido;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public TaxiPosicaoObj.TaxiPosicaoJson getResponse() {
		return response;
	}

	public void setResponse(TaxiPosicaoObj.TaxiPosicaoJson response) {
		this.response = response;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public float getAcuracia() {
		return acuracia;
	}

	public void setAcuracia(float acuracia) {
		this.acuracia = acuracia;
	}

	public float getVelocidade() {
		return velocidade;
	}

	public void setVelocidade(float velocidade) {
		this.velocidade = velocidade;
	}

	public long getTempoDecorrido() {
		return tempoDecorrido;
	}

	public void setTempoDecorrido(long tempoDecorrido) {
		this.tempoDecorrido = tempoDecorrido;
	}

	public class TaxiPosicaoJson {
		/**
		 * Stored as a jagged array; the setter keeps the reference it receives, so later edits to
		 * the caller's array show up here.
		 */
		private double[][] vertices;

		public double[][] getVertices() {
			return vertices;
		}

		public void setVertices(double[][] vertices) {
			this.vertices = vertices;
		}

		private String pa;
		private String pf;
		private String tc;
		private String tn;
		private String nl;
		private String cid;

		private String sq;

		private String avt;

		public String getPa() {
			return pa;
		}

		public void setPa(String pa) {
			this.pa = pa;
		}

		public String getPf() {
			return pf;
		}

		public void setPf(String pf) {
			this.pf = pf;
		}

		public String getTc() {
			return tc;
		}

		public void setTc(String tc) {
			this.tc = tc;
		}

		public String getTn() {
			return tn;
		}

		public void setTn(String tn) {
			this.tn = tn;
		}

		public String getNl() {
			return nl;
		}

		public void setNl(String nl) {
			this.nl = nl;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public String getSq() {
			return sq;
		}

		public void setSq(String sq) {
			this.sq = sq;
		}

		public String getAvt() {
			return avt;
		}

		public void setAvt(String avt) {
			this.avt = avt;
		}

	}
}
