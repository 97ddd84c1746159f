/*
 * Collects registration form data in one process-wide instance: personal, address, vehicle, card,
 * bank, photo and language fields. Screens fill it in step by step. getInstance creates the
 * instance lazily, and apagar drops it so the next getInstance starts blank. Boolean options
 * arrive as nullable Booleans and are stored as primitives through Util.getSafeBoolean. Chosen
 * languages are kept as a list of IdiomaObj.IdiomaJson entries and are mapped to and from the
 * checkbox positions that IdiomaUtil defines.
 */
package br.com.lorravio.taxi.taximachine.obj.telas;

import br.com.lorravio.taxi.taximachine.obj.json.IdiomaObj;
import br.com.lorravio.taxi.taximachine.util.IdiomaUtil;
import br.com.lorravio.taxi.taximachine.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class CadTaxiObj {

	/**
	 * Null at start and again after apagar.
	 */
	private static CadTaxiObj instance;

	/**
	 * A plain flag set and read by callers; it is false on a new instance.
	 */
	private boolean alterandoCadastro;
	private boolean aceitaCartaoCredito;
	private boolean aceitaCartaoDebito;
	private boolean aceitaTicket;
	private boolean aceitaVoucher;
	private boolean transportaAnimais;
	private boolean transportaEncomendas;
	private boolean especialCadeirante;
	private boolean portaMalasGrande;
	private boolean boleto;
	private String nomeCompleto;
	private String cpf;
	private String sexo;
	private String email;
	private String telefone;
	private String endereco;
	private String complemento;
	private String bairro;
	private String cep;
	private String cidade;
	private String cidade_id;
	private String uf;
	private String mensagem;
	private String vinculo;
	private String numero_cnh;
	private String placa;
	private String modelo;
	private String anoModelo;
	private String numPassageiros;
	private String bandeiraCC;
	private String nomeCC;
	private String numeroCC;
	private String codSegCC;
	private String nomeTitular;
	private String cpfTitular;
	private String banco;
	private String agencia;
	private String conta;
	private String fotoRostoID;
	private String fotoAutonomiaFrenteID;
	private String fotoAutonomiaVersoID;
	/**
	 * Starts as the moment the instance was created rather than null, so getDataNascimento returns
	 * a Date even before any setter call.
	 */
	private Date dataNascimento = new Date();
	/**
	 * Has no default and stays null until setValidadeCC is called.
	 */
	private Date validadeCC;
	/**
	 * The photo arrays are stored and returned by reference, so a caller that changes an array it
	 * passed in or got back changes the held data.
	 */
	private byte[] foto;
	private byte[] autonomiaFrente;
	private byte[] autonomiaVerso;
	/**
	 * Starts empty. It becomes null only if setIdioma passes null, and getBooleanIdiomas and
	 * setIdiomaExtra would then fail.
	 */
	private ArrayList<IdiomaObj.IdiomaJson> idioma = new ArrayList<IdiomaObj.IdiomaJson>();

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private CadTaxiObj() {
	}

	/**
	 * Creates the instance on first use and returns that same one until apagar is called.
	 */
	public static CadTaxiObj getInstance() {
		if (instance == null) {
			instance = new CadTaxiObj();
		}
		return instance;
	}

	/**
	 * Only clears the reference. Objects already obtained stay usable but are no longer the one
	 * getInstance returns.
	 */
	public static void apagar() {
		instance = null;
	}

	public boolean isAlterandoCadastro() {
		return alterandoCadastro;
	}

	public void setAlterandoCadastro(boolean alterandoCadastro) {
		this.alterandoCadastro = alterandoCadastro;
	}

	public boolean getAceitaCartaoCredito() {
		return aceitaCartaoCredito;
	}

	/**
	 * A null argument becomes whatever Util.getSafeBoolean returns for null. Every Boolean setter
	 * in this class follows this pattern.
	 */
	public void setAceitaCartaoCredito(Boolean aceitaCartaoCredito) {
		this.aceitaCartaoCredito = Util.getSafeBoolean(aceitaCartaoCredito);
	}

	public boolean getAceitaCartaoDebito() {
		return aceitaCartaoDebito;
	}

	public void setAceitaCartaoDebito(Boolean aceitaCartaoDebito) {
		this.aceitaCartaoDebito = Util.getSafeBoolean(aceitaCartaoDebito);
	}

	public boolean getAceitaTicket() {
		return aceitaTicket;
	}

	public void setAceitaTicket(Boolean aceitaTicket) {
		this.aceitaTicket = Util.getSafeBoolean(aceitaTicket);
	}

	public boolean getAceitaVoucher() {
		return aceitaVoucher;
	}

	public void setAceitaVoucher(Boolean aceitaVoucher) {
		this.aceitaVoucher = Util.getSafeBoolean(aceitaVoucher);
	}

	public boolean getTransportaAnimais() {
		return transportaAnimais;
	}

	public void setTransportaAnimais(Boolean transportaAnimais) {
		this.transportaAnimais = Util.getSafeBoolean(transportaAnimais);
	}

	public boolean getTransportaEncomendas() {
		return transportaEncomendas;
	}

	public void setTransportaEncomendas(Boolean transportaEncomendas) {
		this.transportaEncomendas = Util.getSafeBoolean(transportaEncomendas);
	}

	public boolean getEspecialCadeirante() {
		return especialCadeirante;
	}

	public void setEspecialCadeirante(Boolean especialCadeirante) {
		this.especialCadeirante = Util.getSafeBoolean(especialCadeirante);
	}

	public boolean getPortaMalasGrande() {
		return portaMalasGrande;
	}

	public void setPortaMalasGrande(Boolean portaMalasGrande) {
		this.portaMalasGrande = Util.getSafeBoolean(portaMalasGrande);
	}

	public boolean getBoleto() {
		return boleto;
	}

	public void setBoleto(Boolean boleto) {
		this.boleto = Util.getSafeBoolean(boleto);
	}

	public String getNomeCompleto() {
		return nomeCompleto;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getCidade_id() {
		return cidade_id;
	}

	public void setCidade_id(String cidade_id) {
		this.cidade_id = cidade_id;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getVinculo() {
		return vinculo;
	}

	public void setVinculo(String vinculo) {
		this.vinculo = vinculo;
	}

	public String getNumero_cnh() {
		return numero_cnh;
	}

	public void setNumero_cnh(String numero_cnh) {
		this.numero_cnh = numero_cnh;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getAnoModelo() {
		return anoModelo;
	}

	public void setAnoModelo(String anoModelo) {
		this.anoModelo = anoModelo;
	}

	public String getNumPassageiros() {
		return numPassageiros;
	}

	public void setNumPassageiros(String numPassageiros) {
		this.numPassageiros = numPassageiros;
	}

	public String getBandeiraCC() {
		return bandeiraCC;
	}

	public void setBandeiraCC(String bandeiraCC) {
		this.bandeiraCC = bandeiraCC;
	}

	public String getNomeCC() {
		return nomeCC;
	}

	public void setNomeCC(String nomeCC) {
		this.nomeCC = nomeCC;
	}

	public String getNumeroCC() {
		return numeroCC;
	}

	public void setNumeroCC(String numeroCC) {
		this.numeroCC = numeroCC;
	}

	public String getCodSegCC() {
		return codSegCC;
	}

	public void setCodSegCC(String codSegCC) {
		this.codSegCC = codSegCC;
	}

	public String getNomeTitular() {
		return nomeTitular;
	}

	public void setNomeTitular(String nomeTitular) {
		this.nomeTitular = nomeTitular;
	}

	public String getCpfTitular() {
		return cpfTitular;
	}

	public void setCpfTitular(String cpfTitular) {
		this.cpfTitular = cpfTitular;
	}

	public String getBanco() {
		return banco;
	}

	public void setBanco(String banco) {
		this.banco = banco;
	}

	public String getAgencia() {
		return agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	public String getFotoRostoID() {
		return fotoRostoID;
	}

	public void setFotoRostoID(String fotoRostoID) {
		this.fotoRostoID = fotoRostoID;
	}

	public String getFotoAutonomiaFrenteID() {
		return fotoAutonomiaFrenteID;
	}

	public void setFotoAutonomiaFrenteID(String fotoAutonomiaFrenteID) {
		this.fotoAutonomiaFrenteID = fotoAutonomiaFrenteID;
	}

	public String getFotoAutonomiaVersoID() {
		return fotoAutonomiaVersoID;
	}

	public void setFotoAutonomiaVersoID(String fotoAutonomiaVersoID) {
		this.fotoAutonomiaVersoID = fotoAutonomiaVersoID;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public Date getValidadeCC() {
		return validadeCC;
	}

	public void setValidadeCC(Date validadeCC) {
		this.validadeCC = validadeCC;
	}

	public byte[] getFoto() {
		return foto;
	}

	public void setFoto(byte[] foto) {
		this.foto = foto;
	}

	public byte[] getAutonomiaFrente() {
		return autonomiaFrente;
	}

	public void setAutonomiaFrente(byte[] autonomiaFrente) {
		this.autonomiaFrente = autonomiaFrente;
	}

	public byte[] getAutonomiaVerso() {
		return autonomiaVerso;
	}

	public void setAutonomiaVerso(byte[] autonomiaVerso) {
		this.autonomiaVerso = autonomiaVerso;
	}

	public ArrayList<IdiomaObj.IdiomaJson> getIdioma() {
		return idioma;
	}

	/**
	 * Replaces the list reference, so later language calls work on the list passed in.
	 */
	public void setIdioma(ArrayList<IdiomaObj.IdiomaJson> idioma) {
		this.idioma = idioma;
	}

	/**
	 * Builds one flag per language text that IdiomaUtil knows. Position i is true when the id at
	 * index i is present in idioma. For example, with three languages and idioma holding only the
	 * entry for index 1, the result is {false, true, false}. The length follows getTextoIdiomas,
	 * so the array lines up with a choice list built from those texts.
	 */
	public boolean[] getBooleanIdiomas() {
		IdiomaUtil idiomaUtil = IdiomaUtil.getInstance();
		boolean[] marcados = new boolean[idiomaUtil.getTextoIdiomas().length];
		for (int i = 0; i < marcados.length; i++) {
			marcados[i] = indiceIdioma(idiomaUtil.getIdFromIndex(i)) >= 0;
		}
		return marcados;
	}

	/**
	 * Toggles the language at a checkbox index. Any entry with that id is removed first. Then, if
	 * checked, the IdiomaJson at the same index of IdiomaUtil's response is appended. Removing
	 * first keeps one entry per id when checked arrives twice, and unchecking an absent language
	 * changes nothing. The code relies on getIdFromIndex(index) and getResponse()[index]
	 * describing the same language.
	 */
	public void setIdiomaExtra(int index, boolean checked) {
		IdiomaUtil idiomaUtil = IdiomaUtil.getInstance();
		int i = indiceIdioma(idiomaUtil.getIdFromIndex(index));
		if (i >= 0) {
			idioma.remove(i);
		}
		if (checked) {
			idioma.add(idiomaUtil.getData().getResponse()[index]);
		}
	}

	/**
	 * Linear search by id that returns the first matching position or -1. id must be non-null
	 * because equals is called on it, while an entry whose getId() is null simply never matches.
	 */
	private int indiceIdioma(String id) {
		for (int i = 0; i < idioma.size(); i++) {
			if (id.equals(idioma.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}
}
