/*
 * Holds integer resource identifiers for string resources in the nested StringIds class. Callers
 * pass these to Activity.getString; UpdateChecker uses atencao and update_async_task_atualize for
 * its dialog. Most entries are compile-time constants. Three are blank finals assigned in the
 * static initializer, so callers read them at run time rather than having them inlined.
 */
package br.com.calsalix.files;

public final class AppResources {

    public static final class StringIds {
        public static final int app_name_util = 2131165249;
        /**
         * Blank final, given its value in the static block below, where it must be assigned
         * exactly once.
         */
        public static final int atencao;

        /**
         * Labels for certificate extended-key-usage purposes; each value must match the ID
         * generated for the app's string resource, or getString returns the wrong text or throws.
         */
        public static final int ext_key_usage_IPSecendsystem = 2131165286;
        public static final int ext_key_usage_IPSectunnel = 2131165287;
        public static final int ext_key_usage_IPSecuser = 2131165288;
        public static final int ext_key_usage_OCSPsigner = 2131165289;
        public static final int ext_key_usage_alluses = 2131165290;
        public static final int ext_key_usage_clientauthentication = 2131165291;
        public static final int ext_key_usage_codesigning = 2131165292;
        public static final int ext_key_usage_emailprotection = 2131165293;
        public static final int ext_key_usage_serverauthentication = 2131165294;
        public static final int ext_key_usage_smartcardlogon = 2131165295;
        public static final int ext_key_usage_timestamping = 2131165296;

        /**
         * Labels for certificate key-usage bits, under the same matching rule.
         */
        public static final int key_usage_cRLSign = 2131165310;
        public static final int key_usage_dataEncipherment = 2131165311;
        public static final int key_usage_decipherOnly = 2131165312;
        public static final int key_usage_digitalSignature = 2131165313;
        public static final int key_usage_encipherOnly = 2131165314;
        public static final int key_usage_keyAgreement = 2131165315;
        public static final int key_usage_keyCertSign = 2131165316;
        public static final int key_usage_keyEncipherment = 2131165317;
        public static final int key_usage_nonRepudiation = 2131165318;

        public static final int msg_aplicativo_nao_encontrado;
        public static final int update_async_task_atualize;

        static {
            atencao = 2131165257;
            msg_aplicativo_nao_encontrado = 2131165330;
            update_async_task_atualize = 2131165427;
        }
    }
}
