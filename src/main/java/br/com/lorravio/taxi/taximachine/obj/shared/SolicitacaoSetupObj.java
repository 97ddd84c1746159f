/*
 * Keeps the state of the current ride request as one lazily created, process-wide instance, stored
 * in the SHARED_PREFS_SOL preferences file. carregar builds the instance on its first call,
 * reading each stored key with a default and loading the address, client and rating sub-objects.
 * salvar writes the fields back and then has the sub-objects save themselves. apagar resets the
 * fields and empties the file. updateFromDetalhesCorrida copies a successful ride-details response
 * into the fields and sub-objects and ends by calling salvar, so key names written in salvar must
 * match those read in carregar.
 */
package br.com.lorravio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lorravio.taxi.taximachine.obj.DefaultObj;
import br.com.lorravio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.lorravio.taxi.taximachine.obj.enumerator.TipoPagamentoEnum;
import br.com.lorravio.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.lorravio.taxi.taximachine.obj.json.MotivoCancelamentoObj;
import br.com.lorravio.taxi.taximachine.obj.json.RegistroCorridaObj;
import br.com.lorravio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.lorravio.taxi.taximachine.util.Util;

public class SolicitacaoSetupObj {

	/**
	 * Created only inside carregar and never set back to null by this class; apagar empties its
	 * contents instead, so every caller shares the same object for the life of the process.
	 */
	private static SolicitacaoSetupObj instance;

	private Boolean corridaCoorporativa;
	private Boolean canceladaPeloCliente;
	private Boolean entradaPeloPassageiro;
	private String clienteID;
	private String timestampSolicitacao;
	private String dadosTaxi;
	private String km;
	private String sec;
	private String referencia_partida;
	private String numero_autorizacao;
	private String nome_bandeira_chamada;
	private String tipo_pagamento;
	private String bairro_destino;
	private String endereco_destino;
	private String valor_corrida;
	private String empresa;
	private Boolean requerValor;
	private Boolean requerObs;
	private String aviso_taxista;
	private Boolean requerFinalizacao;

	private EnderecoSolicitacaoSetupObj endereco;
	private SolicitarTaxiObj.SolicitarTaxiJson statusSolicitacao;
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
	private ClienteSolicitacaoSetupObj cliente;
	private AvaliacaoSetupObj avaliacao;
	private RegistroCorridaObj registroCorrida;
	private String taxistaID;

	private Double lat_taxi;
	private Double lng_taxi;
	
	/**
	 * Static and separate from timestampSolicitacao: it is never written to preferences and apagar
	 * does not reset it, so it lives only until the process ends.
	 */
	private static String tempHoraSolicitacao = null;
	public static void setHoraSolicitacao(String horaSolicitacao) {
		tempHoraSolicitacao = horaSolicitacao;
	}
	public static String getHoraSolicitacao() {
		return tempHoraSolicitacao;
	}

	/**
	 * Kept only in memory: salvarRegistro sets it, apagar and clearHouveModificacao reset it, and
	 * getHouveModificacao reads it and resets it in one step.
	 */
	private boolean houveModificacao = false;

	// este objeto nao deve persistir, exceto atraves dos
	// arquivos de configuracoes
	private SolicitacaoSetupObj() {
	}

	/**
	 * Writes only the km and sec keys; the editor changes just the keys put into it, so the rest
	 * of the stored request stays as it was.
	 */
	public void salvarDistancias(Context ctx) {

		SharedPreferences sp = ctx.getSharedPreferences(
				Util.SHARED_PREFS_SOL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("SolicitacaoSetupObj_km", km);
		editor.putString("SolicitacaoSetupObj_sec", sec);

		// commit writes synchronously on the calling thread, so the values are on disk when the
		// method returns.
		editor.commit();

	}

	public void salvarRegistro(Context ctx) {
		// The flag is raised before anything is written, so a reader polling getHouveModificacao
		// sees the change even if the write that follows fails.
		setHouveModificacao();

		// carregar and apagar always assign a RegistroCorridaObj, so this is false only after
		// setRegistroCorrida(null); in that case all four keys are stored as empty strings.
		boolean regOK = registroCorrida != null;

		SharedPreferences sp = ctx.getSharedPreferences(
				Util.SHARED_PREFS_SOL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("SolicitacaoSetupObj_registro_corrida",
				regOK ? registroCorrida.getRegistro() : "");
		editor.putString("SolicitacaoSetupObj_nome_registro_corrida",
				regOK ? registroCorrida.getNome() : "");
		editor.putString("SolicitacaoSetupObj_nome_en_registro_corrida",
				regOK ? registroCorrida.getNome_en() : "");
		editor.putString("SolicitacaoSetupObj_nome_es_registro_corrida",
				regOK ? registroCorrida.getNome_es() : "");

		editor.commit();

	}

	/**
	 * The Boolean fields written with putBoolean are unboxed, so they must be non-null here;
	 * carregar and apagar set them to false or true, and endereco, cliente and avaliacao must be
	 * set, which carregar does.
	 */
	public void salvar(Context ctx) {

		SharedPreferences sp = ctx.getSharedPreferences(
				Util.SHARED_PREFS_SOL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Both the request wrapper and its inner status object must exist. When either is missing,
		// the id, the status texts and the request time are all stored as empty strings rather
		// than left unchanged.
		boolean solOK = statusSolicitacao != null
				&& statusSolicitacao.getStatusSolicitacao() != null;
		boolean regOK = registroCorrida != null;

		editor.putBoolean("SolicitacaoSetupObj_canceladaPeloCliente",
				canceladaPeloCliente);

		// Putting a null string removes the key, so a null field comes back from carregar as its
		// default, "0" for km and sec and "" for the others.
		editor.putString("SolicitacaoSetupObj_km", km);
		editor.putString("SolicitacaoSetupObj_sec", sec);
		editor.putString("SolicitacaoSetupObj_referencia_partida",
				referencia_partida);

		editor.putString("SolicitacaoSetupObj_tipo_pagamento", tipo_pagamento);
		editor.putString("SolicitacaoSetupObj_bairro_destino", bairro_destino);
		editor.putString("SolicitacaoSetupObj_endereco_destino",
				endereco_destino);
		editor.putString("SolicitacaoSetupObj_valor_corrida", valor_corrida);

		editor.putString("SolicitacaoSetupObj_nome_bandeira_chamada",
				nome_bandeira_chamada);

		editor.putString("SolicitacaoSetupObj_empresa", empresa);

		editor.putString("SolicitacaoSetupObj_aviso_taxista", aviso_taxista);
		editor.putString("SolicitacaoSetupObj_numero_autorizacao",
				numero_autorizacao);
		editor.putString("SolicitacaoSetupObj_clienteID", clienteID);
		editor.putString("SolicitacaoSetupObj_taxistaID", taxistaID);
		editor.putString("SolicitacaoSetupObj_solicitacaoID",
				solOK ? statusSolicitacao.getId() : "");

		editor.putString("SolicitacaoSetupObj_registro_corrida",
				regOK ? registroCorrida.getRegistro() : "");
		editor.putString("SolicitacaoSetupObj_nome_registro_corrida",
				regOK ? registroCorrida.getNome() : "");
		editor.putString("SolicitacaoSetupObj_nome_en_registro_corrida",
				regOK ? registroCorrida.getNome_en() : "");
		editor.putString("SolicitacaoSetupObj_nome_es_registro_corrida",
				regOK ? registroCorrida.getNome_es() : "");

		editor.putString("SolicitacaoSetupObj_mensagem_solicitacao",
				solOK ? statusSolicitacao.getStatusSolicitacao()
						.getMensagem_cliente() : "");
		editor.putString("SolicitacaoSetupObj_mensagem_es_solicitacao",
				solOK ? statusSolicitacao.getStatusSolicitacao()
						.getMensagem_cliente_es() : "");
		editor.putString("SolicitacaoSetupObj_mensagem_en_solicitacao",
				solOK ? statusSolicitacao.getStatusSolicitacao()
						.getMensagem_cliente_en() : "");
		editor.putString("SolicitacaoSetupObj_nome_solicitacao", solOK ? statusSolicitacao.getStatusSolicitacao()
				.getNome() : "");
		editor.putString("SolicitacaoSetupObj_nome_es_solicitacao", solOK ? statusSolicitacao.getStatusSolicitacao()
				.getNome_es() : "");
		editor.putString("SolicitacaoSetupObj_nome_en_solicitacao", solOK ?
				statusSolicitacao.getStatusSolicitacao().getNome_en() : "");

		editor.putString("SolicitacaoSetupObj_status_solicitacao",
				solOK ? statusSolicitacao.getStatusSolicitacao().getStatus()
						: "");

		editor.putString("SolicitacaoSetupObj_dadosTaxi", dadosTaxi);

		// Stored only when solOK holds, so a request without a status also loses its timestamp on
		// the next load.
		editor.putString("SolicitacaoSetupObj_horaSolicitacao",
				solOK ? timestampSolicitacao : "");

		// bools
		editor.putBoolean("SolicitacaoSetupObj_entradaPeloPassageiro",
				entradaPeloPassageiro);

		editor.putBoolean("SolicitacaoSetupObj_corridaCoorporativa",
				getCorridaCoorporativa());

		editor.putBoolean("SolicitacaoSetupObj_requerValor", getRequerValor());
		editor.putBoolean("SolicitacaoSetupObj_requerObs", getRequerObs());
		editor.putBoolean("SolicitacaoSetupObj_requerFinalizacao", getRequerFinalizacao());

		// Same pattern as solOK: without a cancellation reason, all four cancellation keys are
		// stored as empty strings.
		boolean cancOK = motivoCancelamento != null;
		editor.putString("SolicitacaoSetupObj_cancelamento_id",
				cancOK ? motivoCancelamento.getId() : "");
		editor.putString("SolicitacaoSetupObj_cancelamento_motivo",
				cancOK ? motivoCancelamento.getMotivo() : "");
		editor.putString("SolicitacaoSetupObj_cancelamento_motivo_en",
				cancOK ? motivoCancelamento.getMotivo_en() : "");
		editor.putString("SolicitacaoSetupObj_cancelamento_motivo_es",
				cancOK ? motivoCancelamento.getMotivo_es() : "");

		// String.valueOf turns a null Double into the text "null". On the next carregar,
		// Double.valueOf("null") throws; the exception is caught, lat_taxi stays null, and
		// lng_taxi is never read because it follows in the same try block.
		editor.putString("SolicitacaoSetupObj_lat_taxi",
				String.valueOf(lat_taxi));
		editor.putString("SolicitacaoSetupObj_lng_taxi",
				String.valueOf(lng_taxi));

		// The main keys are committed before the sub-objects save, so if one of those calls
		// throws, this file already holds the new values.
		editor.commit();

		endereco.salvar(ctx);
		cliente.salvar(ctx);
		avaliacao.salvar(ctx);
	}

	/**
	 * Only the first call reads storage; later calls return the same instance whatever ctx is
	 * given, so values written to the file afterwards by other code are not reread.
	 */
	public static SolicitacaoSetupObj carregar(Context ctx) {

		if (instance == null) {

			instance = new SolicitacaoSetupObj();
			// The status types are inner classes, so each one is built through a new
			// SolicitarTaxiObj used only as its enclosing instance. The wrapper and its inner
			// status are created before any setter below uses them.
			instance.statusSolicitacao = new SolicitarTaxiObj().new SolicitarTaxiJson();
			instance.statusSolicitacao
					.setStatus_solicitacao(new SolicitarTaxiObj().new StatusSolicitacaoObj());
			instance.motivoCancelamento = new MotivoCancelamentoObj().new MotivoCancelamentoJson();
			instance.registroCorrida = new RegistroCorridaObj();
			// The sub-objects load themselves before this file is read; their storage is handled
			// in their own carregar methods.
			instance.endereco = EnderecoSolicitacaoSetupObj.carregar(ctx);
			instance.cliente = ClienteSolicitacaoSetupObj.carregar(ctx);
			instance.avaliacao = AvaliacaoSetupObj.carregar(ctx);

			SharedPreferences sp = ctx.getSharedPreferences(
					Util.SHARED_PREFS_SOL,
					Context.MODE_PRIVATE);

			// The "0" defaults match the values apagar sets, so a missing key and a cleared
			// request read the same.
			instance.km = sp.getString("SolicitacaoSetupObj_km", "0");
			instance.sec = sp.getString("SolicitacaoSetupObj_sec", "0");
			instance.referencia_partida = sp.getString(
					"SolicitacaoSetupObj_referencia_partida", "");
			instance.aviso_taxista = sp.getString(
					"SolicitacaoSetupObj_aviso_taxista", "");

			instance.tipo_pagamento = sp.getString(
					"SolicitacaoSetupObj_tipo_pagamento", "");
			instance.bairro_destino = sp.getString(
					"SolicitacaoSetupObj_bairro_destino", "");
			instance.endereco_destino = sp.getString(
					"SolicitacaoSetupObj_endereco_destino", "");
			instance.valor_corrida = sp.getString(
					"SolicitacaoSetupObj_valor_corrida", "");

			instance.nome_bandeira_chamada = sp.getString(
					"SolicitacaoSetupObj_nome_bandeira_chamada", "");

			instance.empresa = sp.getString("SolicitacaoSetupObj_empresa", "");

			instance.numero_autorizacao = sp.getString(
					"SolicitacaoSetupObj_numero_autorizacao", "");

			instance.clienteID = sp.getString("SolicitacaoSetupObj_clienteID",
					"");
			instance.taxistaID = sp.getString("SolicitacaoSetupObj_taxistaID",
					"");

			// The request id is held on the status wrapper, not in its own field, which is why
			// apagar and updateFromDetalhesCorrida replace the wrapper to change it.
			instance.statusSolicitacao.setId(sp.getString(
					"SolicitacaoSetupObj_solicitacaoID", ""));

			instance.timestampSolicitacao = sp.getString(
					"SolicitacaoSetupObj_horaSolicitacao", "");
			instance.statusSolicitacao.getStatusSolicitacao()
					.setMensagem_cliente(
							sp.getString(
									"SolicitacaoSetupObj_mensagem_solicitacao",
									""));
			instance.statusSolicitacao.getStatusSolicitacao().setMensagem_cliente_en(
					sp.getString("SolicitacaoSetupObj_mensagem_en_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setMensagem_cliente_es(
					sp.getString("SolicitacaoSetupObj_mensagem_es_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setNome(
					sp.getString("SolicitacaoSetupObj_nome_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setNome_es(
					sp.getString("SolicitacaoSetupObj_nome_es_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setNome_en(
					sp.getString("SolicitacaoSetupObj_nome_en_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setStatus(
					sp.getString(
							"SolicitacaoSetupObj_status_solicitacao", ""));

			instance.registroCorrida.setRegistro(sp.getString(
					"SolicitacaoSetupObj_registro_corrida", ""));
			instance.registroCorrida.setNome(sp.getString(
					"SolicitacaoSetupObj_nome_registro_corrida", ""));
			instance.registroCorrida.setNome_en(sp.getString(
					"SolicitacaoSetupObj_nome_en_registro_corrida", ""));
			instance.registroCorrida.setNome_es(sp.getString(
					"SolicitacaoSetupObj_nome_es_registro_corrida", ""));

			instance.dadosTaxi = sp.getString("SolicitacaoSetupObj_dadosTaxi",
					"");

			instance.motivoCancelamento.setId(sp.getString(
					"SolicitacaoSetupObj_cancelamento_id", ""));
			instance.motivoCancelamento.setMotivo(sp.getString(
					"SolicitacaoSetupObj_cancelamento_motivo", ""));
			instance.motivoCancelamento.setMotivo_en(sp.getString(
					"SolicitacaoSetupObj_cancelamento_motivo_en", ""));
			instance.motivoCancelamento.setMotivo_es(sp.getString(
					"SolicitacaoSetupObj_cancelamento_motivo_es", ""));

			// Reading the flags with primitive defaults leaves every Boolean field non-null after
			// loading, which salvar needs for its putBoolean calls.
			instance.entradaPeloPassageiro = sp.getBoolean(
					"SolicitacaoSetupObj_entradaPeloPassageiro", false);
			instance.canceladaPeloCliente = sp.getBoolean(
					"SolicitacaoSetupObj_canceladaPeloCliente", false);

			instance.corridaCoorporativa = sp.getBoolean(
					"SolicitacaoSetupObj_corridaCoorporativa", false);

			instance.requerValor = sp.getBoolean(
					"SolicitacaoSetupObj_requerValor", false);
			instance.requerObs = sp.getBoolean(
					"SolicitacaoSetupObj_requerObs", false);
			instance.requerFinalizacao = sp.getBoolean(
					"SolicitacaoSetupObj_requerFinalizacao", false);

			// A stored "-23.5" becomes -23.5. A value that cannot be parsed is swallowed silently
			// and leaves the field null, and a failure on the latitude also skips the longitude.
			try {
				instance.lat_taxi = Double.valueOf(sp.getString(
						"SolicitacaoSetupObj_lat_taxi", "0"));
				instance.lng_taxi = Double.valueOf(sp.getString(
						"SolicitacaoSetupObj_lng_taxi", "0"));
			} catch (Exception Ex) {
			}
		}

		return instance;
	}

	public String getClienteID() {
		return clienteID;
	}

	public void setClienteID(String clienteID) {
		this.clienteID = clienteID;
	}

	public String getTimestampSolicitacao() {
		return timestampSolicitacao;
	}

	public void setTimestampSolicitacao(String timestampSolicitacao) {
		this.timestampSolicitacao = timestampSolicitacao;
	}

	public SolicitarTaxiObj.SolicitarTaxiJson getSolicitacao() {
		return statusSolicitacao;
	}

	public void setSolicitacao(SolicitarTaxiObj.SolicitarTaxiJson solicitacao) {
		this.statusSolicitacao = solicitacao;
	}

	public String getTaxistaID() {
		return taxistaID;
	}

	public void setTaxistaID(String taxistaID) {
		this.taxistaID = taxistaID;
	}

	/**
	 * Returns null instead of throwing when the request wrapper is null, because the exception is
	 * caught and s keeps its initial value.
	 */
	public String getSolicitacaoID() {
		String s = null;
		try {
			s = this.getSolicitacao().getId();
		} catch (Exception Ex) {
		}

		return s;
	}

	/**
	 * Fresh status, record and cancellation objects are set, not cleared in place, so references
	 * callers got earlier keep the old data. Fields not touched here, such as endereco,
	 * numero_autorizacao, nome_bandeira_chamada, entradaPeloPassageiro and the taxi coordinates,
	 * keep their in-memory values even though the file is emptied.
	 */
	public void apagar(Context ctx) {
		this.houveModificacao = false;
		this.setClienteID("");
		this.setSolicitacao(new SolicitarTaxiObj().new SolicitarTaxiJson());
		this.getSolicitacao().setStatus_solicitacao(new SolicitarTaxiObj().new StatusSolicitacaoObj());
		this.setRegistroCorrida(new RegistroCorridaObj());
		this.setMotivoCancelamento(new MotivoCancelamentoObj().new MotivoCancelamentoJson());
		this.setCanceladaPeloCliente(false);
		this.setTaxistaID("");
		this.setTimestampSolicitacao("");
		this.setDadosTaxi("");

		this.setCorridaCoorporativa(false);
		this.setRequerValor(false);
		this.setRequerObs(false);

		this.setReferencia_partida("");
		this.setAviso_taxista("");
		this.setTipo_pagamento("");
		this.setEmpresa("");
		this.setBairro_destino("");
		this.setEndereco_destino("");
		this.setValor_corrida("");
		this.setRequerFinalizacao(false);
		this.setKm("0");
		this.setSec("0");

		// The client and rating sub-objects are cleared through their own apagar before this file
		// is emptied; the address sub-object is not called here.
		cliente.apagar(ctx);
		avaliacao.apagar(ctx);

		SharedPreferences sp = ctx.getSharedPreferences(
				Util.SHARED_PREFS_SOL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// clear removes every key in SHARED_PREFS_SOL, including any that other code stores in the
		// same file, so the next fresh carregar would fall back to all defaults.
		editor.clear();

		editor.commit();

	}

	public RegistroCorridaObj getRegistroCorrida() {
		return registroCorrida;
	}

	public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
		this.registroCorrida = registroCorrida;
	}

	public String getDadosTaxi() {
		return dadosTaxi;
	}

	public void setDadosTaxi(String dadosTaxi) {
		this.dadosTaxi = dadosTaxi;
	}

	public EnderecoSolicitacaoSetupObj getEndereco() {
		return endereco;
	}

	public void setEndereco(EnderecoSolicitacaoSetupObj endereco) {
		this.endereco = endereco;
	}

	/**
	 * bundle must be null or a DefaultObj, because of the cast. A response whose isSuccess is
	 * false returns with no change. A null bundle, or any type other than
	 * DetalhesCorridaTaxistaObj, falls through and also changes nothing.
	 */
	public void updateFromDetalhesCorrida(Context ctx, Object bundle) {

		if (bundle != null
				&& !((DefaultObj) bundle).isSuccess())
			return; // falhou

		if (bundle instanceof DetalhesCorridaTaxistaObj) {

			final DetalhesCorridaTaxistaObj.DetalhesCorridaJson obj = ((DetalhesCorridaTaxistaObj) bundle)
					.getResponse();

			if (obj != null) {

				this.setRequerFinalizacao(Util.getSafeBoolean(obj.getRequer_finalizacao()));
				
				Util.dlog("/n/n/n/nREQUER FINALIZACAO = "+ this.getRequerFinalizacao() +"/n/n/n/n");

				this.setNumero_autorizacao(Util.getSafeString(obj
						.getNumero_autorizacao()));
				this.setReferencia_partida(Util.getSafeString(obj
						.getReferencia_partida()));
				this.setAviso_taxista(Util.getSafeString(obj.getAviso_taxista()));

				// tp is kept so the same value is stored and used for the corporate-ride test
				// below.
				final String tp = Util.getSafeString(obj.getTipo_pagamento());
				this.setTipo_pagamento(tp);
				// pagamentos por ticket ou voucher contam como corrida corporativa
				this.setCorridaCoorporativa(TipoPagamentoEnum.ETICKET.getData()
						.equals(tp)
						|| TipoPagamentoEnum.VOUCHER.getData().equals(tp)
						|| TipoPagamentoEnum.E_TICKET.getData().equals(tp));

				// The && short-circuits, so a response with no status sets false without calling
				// getRequer_valor; the same holds for requerObs below.
				final Boolean r_val = obj.getStatusSolicitacao() != null && obj.getStatusSolicitacao()
						.getRequer_valor();
				this.setRequerValor(r_val);
				
				final Boolean r_obs = obj.getStatusSolicitacao() != null && obj.getStatusSolicitacao()
						.getRequer_obs();
				this.setRequerObs(r_obs);

				// When the response has no company, the previous empresa value is kept rather than
				// cleared.
				if (obj.getEmpresa() != null)
					this.setEmpresa(Util.getSafeString(obj.getEmpresa()
							.getNome()));

				this.setBairro_destino(Util.getSafeString(obj
						.getBairro_destino()));
				this.setEndereco_destino(Util.getSafeString(obj
						.getEndereco_destino()));
				this.setValor_corrida(Util.getSafeString(obj.getValor_corrida()));

				// Set without getSafeString, so it may be null; salvar then removes the key and
				// the next load reads "".
				this.setNome_bandeira_chamada(obj.getNome_bandeira_chamada());

				// The existing registroCorrida object is changed in place, so anyone holding it
				// sees the update. A missing record sets all four values to null, which salvar
				// turns into removed keys.
				if (obj.getRegistroCorrida() != null) {
					registroCorrida.setNome(obj.getRegistroCorrida().getNome());
					registroCorrida.setNome_en(obj.getRegistroCorrida().getNome_en());
					registroCorrida.setNome_es(obj.getRegistroCorrida().getNome_es());
					registroCorrida
							.setRegistro(obj.getRegistroCorrida().getRegistro());
				} else {
					registroCorrida.setNome(null);
					registroCorrida.setNome_en(null);
					registroCorrida.setNome_es(null);
					registroCorrida.setRegistro(null);
				}

				// A new wrapper replaces statusSolicitacao on every update. It always gets a
				// status object, left empty when the response has none, so salvar's solOK stays
				// true.
				SolicitarTaxiObj.SolicitarTaxiJson sol = new SolicitarTaxiObj().new SolicitarTaxiJson();
				sol.setId(obj.getId());

				SolicitarTaxiObj.StatusSolicitacaoObj status = new SolicitarTaxiObj().new StatusSolicitacaoObj();
				if (obj.getStatusSolicitacao() != null) {
					status.setMensagem_cliente(obj.getStatusSolicitacao()
							.getMensagem_cliente());
					status.setMensagem_cliente_en(obj.getStatusSolicitacao()
							.getMensagem_cliente_en());
					status.setMensagem_cliente_es(obj.getStatusSolicitacao()
							.getMensagem_cliente_es());
					status.setNome(obj.getStatusSolicitacao().getNome());
					status.setNome_es(obj.getStatusSolicitacao().getNome_es());
					status.setNome_en(obj.getStatusSolicitacao().getNome_en());
					status.setStatus(obj.getStatusSolicitacao().getStatus());
				}

				sol.setStatus_solicitacao(status);

				this.setSolicitacao(sol);

				// The cancellation object is updated in place and only when the response has a
				// reason; otherwise the earlier reason is kept.
				if (obj.getMotivoCancelamento() != null) {

					motivoCancelamento.setMotivo(obj.getMotivoCancelamento()
							.getMotivo());
					motivoCancelamento.setMotivo_en(obj.getMotivoCancelamento()
							.getMotivo_en());
					motivoCancelamento.setMotivo_es(obj.getMotivoCancelamento()
							.getMotivo_es());
					motivoCancelamento.setId(obj.getMotivoCancelamento().getId());

				}

				// The client is updated only when present, and clienteID is kept equal to the
				// client's id.
				if (obj.getCliente() != null) {

					this.setClienteID(obj.getCliente().getId());

					cliente.setBairro(obj.getCliente().getBairro());
					cliente.setEmail(obj.getCliente().getEmail());
					cliente.setEndereco(obj.getCliente().getEndereco());
					cliente.setId(obj.getCliente().getId());
					cliente.setNome_contato(obj.getCliente().getNome_contato());
					cliente.setNome_razao(obj.getCliente().getNome_razao());
					cliente.setSobrenome(obj.getCliente().getSobrenome_fantasia());
					cliente.setTelefone(obj.getCliente().getTelefone());
					cliente.setTipo_cliente(obj.getCliente().getTipo_cliente());

				}

				if (obj.getMotivoCancelamento() != null) {

					motivoCancelamento.setId(obj.getMotivoCancelamento().getId());
					motivoCancelamento.setMotivo(obj.getMotivoCancelamento().getMotivo());
					motivoCancelamento.setMotivo_en(obj.getMotivoCancelamento().getMotivo_en());
					motivoCancelamento.setMotivo_es(obj.getMotivoCancelamento().getMotivo_es());

				}
				
				this.setCanceladaPeloCliente(Util.getSafeBoolean(obj.getCancelada_pelo_cliente()));

				// The boarding and destination address fields are overwritten on every update,
				// with whatever the response holds, null included.
				endereco.setNome(obj.getNome_passageiro());
				endereco.setTelefone(obj.getTelefone_passageiro());
				endereco.setQtdPassageiros(obj.getPassageiros());
				endereco.setObservacao(obj.getObservacao());
				endereco.setEndereco(obj.getEndereco_partida());
				endereco.setComplemento(obj.getComplemento_partida());
				endereco.setBairro(obj.getBairro_partida());
				endereco.setCep(obj.getCep_partida());
				endereco.setLat(obj.getLat_partida());
				endereco.setLng(obj.getLng_partida());

				endereco.setEnderecoDesejado(obj.getEnderecoDesejado());
				endereco.setBairroDesejado(obj.getBairroDesejado());
				endereco.setLatDesejado(obj.getLatDesejado());
				endereco.setLngDesejado(obj.getLngDesejado());

				// A non-empty city id that is a valid number is parsed, for example "12" gives 12,
				// while "abc" gives 0. An empty id leaves the stored city id unchanged.
				if (obj.getCidadePartida() != null) {
					if (!Util.ehVazio(obj.getCidadePartida().getId()))
						endereco.setCidadeID(Util.ehNumeroValido(obj.getCidadePartida().getId())?Integer
								.parseInt(obj.getCidadePartida().getId()):0);
					endereco.setCidade(obj.getCidadePartida().getNome_cidade());
					endereco.setUf(obj.getCidadePartida().getUf().getSigla());
				}

				// Persists everything copied above, including the sub-objects through salvar, so
				// the request survives a restart.
				this.salvar(ctx);
			}
		}
	}

	public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {
		return this.motivoCancelamento;
	}

	public void setMotivoCancelamento(MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamentoObj) {
		this.motivoCancelamento = motivoCancelamentoObj;
	}

	public Boolean getEntradaPeloPassageiro() {
		return entradaPeloPassageiro;
	}

	public void setEntradaPeloPassageiro(Boolean valor) {
		this.entradaPeloPassageiro = valor;
	}

	public ClienteSolicitacaoSetupObj getCliente() {
		return cliente;
	}

	public void setCliente(ClienteSolicitacaoSetupObj cliente) {
		this.cliente = cliente;
	}

	public Boolean getCanceladaPeloCliente() {
		return canceladaPeloCliente;
	}

	public void setCanceladaPeloCliente(Boolean canceladaPeloCliente) {
		this.canceladaPeloCliente = canceladaPeloCliente;
	}

	public AvaliacaoSetupObj getAvaliacao() {
		return avaliacao;
	}

	public void setAvaliacao(AvaliacaoSetupObj avaliacao) {
		this.avaliacao = avaliacao;
	}

	public Double getLat_taxi() {
		return lat_taxi;
	}

	public void setLat_taxi(Double lat_taxi) {
		this.lat_taxi = lat_taxi;
	}

	public Double getLng_taxi() {
		return lng_taxi;
	}

	public void setLng_taxi(Double lng_taxi) {
		this.lng_taxi = lng_taxi;
	}

	public Boolean getCorridaCoorporativa() {
		return corridaCoorporativa;
	}

	public void setCorridaCoorporativa(Boolean corridaCoorporativa) {
		this.corridaCoorporativa = corridaCoorporativa;
	}

	public Boolean getRequerValor() {
		return requerValor;
	}

	public void setRequerValor(Boolean requerValor) {
		this.requerValor = requerValor;
	}

	public Boolean getRequerObs() {
		return requerObs;
	}

	public void setRequerObs(Boolean requerObs) {
		this.requerObs = requerObs;
	}

	/**
	 * Any exception along the chain, such as a null wrapper or null status, is caught and the
	 * result is false.
	 */
	public boolean isOrderAccepted() {
		try {
			String status = this.getSolicitacao().getStatusSolicitacao()
					.getStatus();

			return isOrderAccepted(status);

		} catch (Exception Ex) {
		}
		return false;

	}

	/**
	 * True only for the ACEITO or EM_ANDAMENTO codes; a null st gives false, because equals(null)
	 * returns false.
	 */
	public boolean isOrderAccepted(String st) {

		return StatusSolicitacaoEnum.ACEITO.getData().equals(st)
				|| StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(st);

	}

	public String getReferencia_partida() {
		return referencia_partida;
	}

	public void setReferencia_partida(String referencia_partida) {
		this.referencia_partida = referencia_partida;
	}

	public String getAviso_taxista() {
		return aviso_taxista;
	}

	public void setAviso_taxista(String aviso_taxista) {
		this.aviso_taxista = aviso_taxista;
	}

	public String getTipo_pagamento() {
		return tipo_pagamento;
	}

	public void setTipo_pagamento(String tipo_pagamento) {
		this.tipo_pagamento = tipo_pagamento;
	}

	public String getBairro_destino() {
		return bairro_destino;
	}

	public void setBairro_destino(String bairro_destino) {
		this.bairro_destino = bairro_destino;
	}

	public String getEndereco_destino() {
		return endereco_destino;
	}

	public void setEndereco_destino(String endereco_destino) {
		this.endereco_destino = endereco_destino;
	}

	public String getValor_corrida() {
		return valor_corrida;
	}

	public void setValor_corrida(String valor_corrida) {
		this.valor_corrida = valor_corrida;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getNumero_autorizacao() {
		return numero_autorizacao;
	}

	public void setNumero_autorizacao(String numero_autorizacao) {
		this.numero_autorizacao = numero_autorizacao;
	}

	public Boolean getRequerFinalizacao() {
		return requerFinalizacao;
	}

	public void setRequerFinalizacao(Boolean requerFinalizacao) {
		this.requerFinalizacao = requerFinalizacao;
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

	// devolve o indicador de modificacao e o limpa em seguida
	public boolean getHouveModificacao() {
		// A second call right after returns false, so only the first reader sees each change.
		boolean aux = houveModificacao;
		clearHouveModificacao();
		return aux;
	}

	public void setHouveModificacao() {
		this.houveModificacao = true;
	}

	public void clearHouveModificacao() {
		this.houveModificacao = false;
	}

	public String getNome_bandeira_chamada() {
		return nome_bandeira_chamada;
	}

	public void setNome_bandeira_chamada(String nome_bandeira_chamada) {
		this.nome_bandeira_chamada = nome_bandeira_chamada;
	}
}
