/*
 * Serializable holder for the fields of a received push message. Every field except the chat
 * message object is kept as a raw string, with no parsing or validation here. Only isPASaida adds
 * logic, combining the support-point check in PushObjFactory with the event type.
 */
package br.com.lorravio.taxi.taximachine.obj.GCM;

import br.com.lorravio.taxi.taximachine.obj.json.MensagemJson;

import java.io.Serializable;

public class PushPayloadObj implements Serializable {

    /**
     * Fixed serialization ID: compatible field changes keep old serialized objects readable, while
     * changing the value makes objects serialized with the old ID fail to deserialize.
     */
    private static final long serialVersionUID = -5418400895483177023L;

    private String message;
    /**
     * The expiration date is kept in whatever text format the push carried; no date parsing
     * happens in this class.
     */
    private String pushExpirationDate;
    /**
     * Distance, IDs, coordinates and queue position are all strings, so callers must parse them
     * and handle null or malformed values.
     */
    private String distanceKm;
    private String id;
    private String solicitacaoId;
    private String dateTime;
    private String tipoEvento;
    private String registroCorrida;
    private String status;
    private String latitude;
    private String longitude;
    private String ticketStatus;
    private String tipoFinalizacao;
    private String pushType;
    private String taxistaId;
    private String pontoApoio;
    private String posicaoFila;
    /**
     * The only non-string field, holding a nested message object exposed through the
     * MensagemWAJson accessors.
     */
    private MensagemJson mensagemJson;
    private String conversaId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public String getPushExpirationDate() {
        return pushExpirationDate;
    }

    public void setPushExpirationDate(String pushExpirationDate) {
        this.pushExpirationDate = pushExpirationDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(String tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(String registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTipoFinalizacao() {
        return tipoFinalizacao;
    }

    public void setTipoFinalizacao(String tipoFinalizacao) {
        this.tipoFinalizacao = tipoFinalizacao;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getTaxistaId() {
        return taxistaId;
    }

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFila() {
        return posicaoFila;
    }

    public void setPosicaoFila(String posicaoFila) {
        this.posicaoFila = posicaoFila;
    }

    /**
     * True only for a support-point push whose tipoEvento is exactly "S"; putting the literal
     * first makes a null event type yield false instead of throwing.
     */
    public boolean isPASaida() {
        return PushObjFactory.isPontoApoioPush(this) && "S".equals(getTipoEvento());
    }

    /**
     * The accessor pair is named MensagemWAJson while the field is mensagemJson, so bean
     * introspection sees the property as mensagemWAJson.
     */
    public MensagemJson getMensagemWAJson() {
        return mensagemJson;
    }

    public void setMensagemWAJson(MensagemJson mensagemJson) {
        this.mensagemJson = mensagemJson;
    }

    public String getConversaId() {
        return conversaId;
    }

    public void setConversaId(String conversaId) {
        this.conversaId = conversaId;
    }
}
