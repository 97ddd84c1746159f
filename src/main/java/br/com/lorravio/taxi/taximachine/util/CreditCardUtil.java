/*
 * Picks a card brand from the leading digits of a card number and checks the number's length
 * against a per-brand rule. identificarCartao chooses a CartaoCreditoEnum constant. getBandeira
 * returns that constant's display name only when ehValido accepts the length, and an empty string
 * otherwise. Validity here depends on length alone; no check digit is computed.
 */
package br.com.lorravio.taxi.taximachine.util;

public class CreditCardUtil {

    /**
     * For example, a 16-digit number starting with 4 maps to VISA and passes the length rule,
     * giving "Visa". A 14-digit number starting with 4 gives "".
     */
    public static String getBandeira(String numeroCartao) {
        CartaoCreditoEnum cartaoCreditoEnum = CreditCardUtil.identificarCartao(numeroCartao);
        String bandeira = "";
        if (cartaoCreditoEnum != null) {
            bandeira = cartaoCreditoEnum.ehValido(numeroCartao) ? cartaoCreditoEnum.getBandeira() : "";
        }

        return bandeira;
    }

    public static CartaoCreditoEnum identificarCartao(String numeroCartao) {
        CartaoCreditoEnum cartao = null;

        // Null, empty or shorter-than-13 input returns null, as does input rejected by
        // Util.ehNumeroValido. The 13-digit minimum also keeps the substring calls below in range.
        if (!Util.ehVazio(numeroCartao) && numeroCartao.length() >= 13) {

            if (Util.ehNumeroValido(numeroCartao)) {

                if ("4".equals(numeroCartao.substring(0, 1))) {
                    cartao = CartaoCreditoEnum.VISA;
                } else {
                    // The order of the branches matters. A leading 4 is tested before any
                    // two-digit prefix. 65 is tested before the generic "6" branch, so 6011 and 65
                    // go to DISCOVER while other 6x prefixes and any leading 1 go to HIPERCARD.
                    // Prefixes such as 30 or 56 match nothing and return null.
                    int numeroInicial = Integer.parseInt(numeroCartao.substring(0, 2));
                    if ((numeroInicial >= 51) && (numeroInicial <= 55)) {
                        cartao = CartaoCreditoEnum.MASTERCARD;
                    } else if ((numeroInicial == 36) || (numeroInicial == 38)){
                        cartao = CartaoCreditoEnum.DINERSCLUB;
                    } else if ((numeroInicial == 34) || (numeroInicial == 37)) {
                        cartao = CartaoCreditoEnum.AMEX;
                    } else if (numeroInicial == 35) {
                        cartao = CartaoCreditoEnum.JCB;
                    } else if ((numeroInicial == 65) || ("6011".equals(numeroCartao.substring(0,4)))) {
                        cartao = CartaoCreditoEnum.DISCOVER;
                    } else if (("6".equals(numeroCartao.substring(0, 1))) || ("1".equals(numeroCartao.substring(0, 1)))) {
                        cartao = CartaoCreditoEnum.HIPERCARD;
                    }
                }
            }
        }

        return cartao;
    }

    /**
     * The int code, not the ordinal, drives both switches. HIPERCARD is declared third but carries
     * code 1.
     */
    public enum CartaoCreditoEnum {
        VISA(4),
        MASTERCARD(5),
        HIPERCARD(1),
        AMEX(3),
        DINERSCLUB(2),
        JCB(6),
        DISCOVER(7);

        private int cartao;

        CartaoCreditoEnum(int cartao) {
            this.cartao = cartao;
        }

        /**
         * Lengths accepted per code are: 1 any, 2 exactly 16, 3 exactly 15, 4 13 or 16, and 5, 6
         * and 7 exactly 13. For example, AMEX with 15 digits is valid, but with 16 it is not.
         */
        public boolean ehValido(String numeroCartao) {
            boolean valido = false;
            switch (cartao) {
                // Code 1 places no limit on length. Through getBandeira, the 13-digit minimum from
                // identificarCartao still applies.
                case 1:
                    valido = true;
                    break;
                case 2:
                    if (numeroCartao.length() == 16) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                    break;
                case 3:
                    if (numeroCartao.length() == 15) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                    break;
                case 4:
                    if (numeroCartao.length() == 13 || numeroCartao.length() == 16) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                    break;
                case 5:
                    if (numeroCartao.length() == 13) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                    break;
                case 6:
                    if (numeroCartao.length() == 13) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                    break;
                case 7:
                    if (numeroCartao.length() == 13) {
                        valido = true;
                    } else {
                        valido = false;
                    }
                    break;
            }
            return valido;
        }

        /**
         * Every constant has a case here, so the empty default is returned only for a code outside
         * 1 to 7.
         */
        public String getBandeira() {
            String bandeira = "";
            switch (cartao) {
                case 1:
                    bandeira = "Hipercard";
                    break;
                case 2:
                    bandeira = "Diners Club";
                    break;
                case 3:
                    bandeira = "Amex";
                    break;
                case 4:
                    bandeira = "Visa";
                    break;
                case 5:
                    bandeira = "MasterCard";
                    break;
                case 6:
                    bandeira = "JCB";
                    break;
                case 7:
                    bandeira = "Discover";
                    break;
            }
            return bandeira;
        }
    }
}
