package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import br.com.calsalix.pogutil.PogPackage;
import br.com.calsalix.pogutil.Util;
import br.com.calsalix.pogutilroot.Root;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Classe utilitária local
 */
public class UtilLocal {

    /**
     * Both fields are static. Each constructor replaces util, so all instances share the most
     * recently created Util.
     */
    private static Root root = new Root();
    private static Util util;
    private SharedPreferences preferences;

    private Activity activity;
    private MyLog log;

    private boolean bEncontrou64 = false;

    /**
     * Construtor da classe
     *
     * @param act Classe com a activity
     */
    UtilLocal(Activity act) {
        // sData is allocated by its field initializer before this body runs. The test loops read
        // only indices 1-7 (plain and local touch) and 11-17 (busybox, i + 10). Each type gets a
        // different date, so the date on the file shows which syntax worked. Times of 11:59:59
        // keep the same day under any offset from -11:59:59 to +12:00:00.
        sData[0] = "01/01/2000 00:00:00"; // O pattern da data é MM/dd/yyyy HH:mm:ss
        sData[1] = "02/02/2001 11:59:59";
        sData[2] = "02/02/2002 11:59:59";
        sData[3] = "02/02/2003 11:59:59";
        sData[4] = "02/02/2004 11:59:59";
        sData[5] = "02/02/2005 11:59:59";
        sData[6] = "02/02/2006 11:59:59";
        sData[7] = "02/02/2007 11:59:59";
        sData[8] = "01/01/2000 00:00:00";
        sData[9] = "01/01/2000 00:00:00";
        sData[10] = "01/01/2000 00:00:00";
        sData[11] = "02/02/2011 11:59:59";
        sData[12] = "02/02/2012 11:59:59";
        sData[13] = "02/02/2013 11:59:59";
        sData[14] = "02/02/2014 11:59:59";
        sData[15] = "02/02/2015 11:59:59";
        sData[16] = "02/02/2016 11:59:59";
        sData[17] = "02/02/2017 11:59:59";

        util = new Util(act);
        activity = act;
        log = new MyLog(activity);
    }

    /**
     * Função para retornar se tem root
     *
     * @return True se tem root ou False
     */
    public boolean isRoot() {
        return util.getBoolean_preferencia("root", false);
    }

    /**
     * Função para retornar o tipo do touch local
     *
     * @return Valor inteiro com o tipo de touch local
     */
    public int getiTipoTouch() {
        return util.getInteger_preferencia("touch", 0);
    }

    /**
     * Função para retornar a diferença computada na leitura do touch local
     *
     * @return Valor computado da diferença
     */
    public long getDiferenca() {
        // This is the offset in milliseconds measured by the last successful test. testaTouch
        // resets it to 0 at the start of every run.
        return util.getLong_preferencia("dif", 0L);
    }

    /**
     * Função para retornar o nome do touch local
     *
     * @return Valor String contendo o nome do diretório e arquivo
     */
    public String getNomeTouchLocal() {
        // The same path is the copy target in copiaTouch64 and the executable montaComando uses
        // for types above 60.
        return "/data/data/" + activity.getPackageName() + "/touch";
    }

    /**
     * montaComando overwrites both fields on every call.
     */
    public long lDif = 0; // Armazena a diferença de tempo entre o touch local e o sistema
    public Date dataAjustada; // Armazena a data ajustada em função da diferença de tempo entre o touch local e o sistema

    /**
     * Método para verificar se tem root e testar o touch local
     *
     * @param act Classe com a activity
     */
    public void VerificaRootTestaTouch(Activity act) {
        boolean bRoot = root.isRoot();
        int tipo = testaTouch(act, false);
        // The copied binary is tried only when every type failed (99) and a "Value too large" line
        // was seen, or when the preference forces it. bEncontrou64 is reset by each testaTouch
        // call.
        if (((tipo == 99) && bEncontrou64) || (pref_Forcar_Touch_Local())) {
            if (Build.CPU_ABI.contains("arm64")) {
                // Não vai copiar novamente se já copiou anteriormente
                if (!util.arquivoExiste(getNomeTouchLocal())) {
                    copiaTouch64();
                    tipo = testaTouch(act, true);
                }
            }
            // On arm64 the 60-series test always runs here. Right after a fresh copy it therefore
            // runs twice, and the second result is the one kept.
            if (Build.CPU_ABI.contains("arm64"))
                tipo = testaTouch(act, true);
        }
        // isRoot and getiTipoTouch read these values back.
        util.grava_preferencia("root", bRoot);
        util.grava_preferencia("touch", tipo);
    }

    private String[] sData = new String[15 + 3];

    /**
     * Função para retornar o array de datas
     *
     * @return Array de datas
     */
    public String[] getsData() {
        return sData;
    }


    /**
     * This must match switch cases 1-7 in montaComando. The busybox index i + 10 reaches 17, the
     * last slot of sData.
     */
    private int iQtdeTipos = 7;

    /**
     * Função para retornar o número de tipos definidos
     *
     * @return Número de tipos
     */
    public int getiQtdeTipos() {
        return iQtdeTipos;
    }

    /**
     * Método para testar o touch local
     *
     * @param act Classe com a activity
     * @param bTesta64 Detecta se é necessário testar o touch 64
     *
     * @return Retorna o tipo encontrado (somado de 60 no touch local copiado ou de 10 no busybox), 0 se o touch não foi
     * encontrado ou a opção é inválida e 99 se nenhum tipo funcionou. Se encontrar algum tipo válido, grava a diferença
     * nas preferências
     */
    public int testaTouch(Activity act, boolean bTesta64) {
        // Return codes: 1-7 for system touch, 61-67 for the copied binary, 11-17 for busybox, 0
        // when the output reports a missing executable or unknown option, and 99 when no type
        // matched.
        log.debug("Início TestaTouch-----------------------");
        bEncontrou64 = false;
        int tipo = 0;
        String line;
        List<String> result; // Strings com o retorno de cada comando do touch
        String sArqTeste = "/data/data/" + act.getPackageName() + "/teste.tst";
        // Cria um arquivo conteudo qquer para ser utilizado no teste
        util.writeFile(sArqTeste,"test data");
        // Zera a diferença encontrada para o touch chamado via terminal ou o que foi copiado para o diretório de trabalho
        log.debug("Zera diferença");
        // This must be zeroed first because montaComando subtracts the stored offset. A leftover
        // value would shift the test dates.
        util.grava_preferencia("dif", 0L);
        log.debug("Diferença lida: " + String.valueOf(getDiferenca()));
        if (!pref_Forcar_Busybox()) {
            for (int i = 1; i <= iQtdeTipos; i++) {
                if (bTesta64) { // Estiver no método de testar x60
                    log.debug("\nTeste " + String.valueOf(i + 60) + ":");
                    result = root.run("su", new String[]{montaComando(util.stringToDate(sData[i], "MM/dd/yyyy HH:mm:ss"), i + 60, sArqTeste)}, true);
                } else {
                    log.debug("\nTeste " + String.valueOf(i) + ":");
                    result = root.run("su", new String[]{montaComando(util.stringToDate(sData[i], "MM/dd/yyyy HH:mm:ss"), i, sArqTeste)}, true);
                }
                for (String s : result) {
                    line = s;
                    log.debug(line);
                    // The first such line ends the whole test with 0 and skips the remaining types
                    // and busybox.
                    if (line.contains("touch: not found") | line.contains("unknown option")) { // Executável não encontrado ou parâmetro inválido, então já pode retornar
                        return 0;
                    }
                    if (line.contains("Value too large")) {
                        bEncontrou64 = true;
                    }
                }
                File f = new File(sArqTeste);
                log.debug("Data arquivo após touch: " + new Date(f.lastModified()).toString());
                log.debug("Data esperada:           " + util.stringToDate(sData[i + 10], "MM/dd/yyyy HH:mm:ss"));

                // Only the MM/dd/yyyy day text is compared, which relies on util.formatData
                // producing the same day text. The time of day may differ and is stored as the
                // offset. Example: expected 11:59:59 but the file shows 14:59:59 gives lDif =
                // 10,800,000.
                if (util.formatData(new Date(f.lastModified())).contains(sData[i].substring(0, 10))) {
                    lDif = f.lastModified() - util.stringToDate(sData[i], "MM/dd/yyyy HH:mm:ss").getTime();
                    util.grava_preferencia("dif", lDif);
                    log.debug("Diferença calculada: " + String.valueOf(lDif));
                    tipo = i;
                    log.debug("Fim TestaTouch.");
                    if (bTesta64) {
                        log.debug("Touch tipo " + tipo + "60");
                        return (tipo += 60);
                    } else {
                        log.debug("Touch tipo " + tipo);
                        return tipo;
                    }
                }
            }
        }

        // Testa touch do busybox
        for (int i = 1; i <= iQtdeTipos; i++) {
            log.debug("\nTeste " + String.valueOf(i + 10) + ":");
            result = root.run("su", new String[]{montaComando(util.stringToDate(sData[i + 10], "MM/dd/yyyy HH:mm:ss"), i + 10, sArqTeste)}, true);
            for (String s : result) {
                line = s;
                log.debug(line);
                if (line.contains("not found") | line.contains("unknown option")) {
                    // Executável não encontrado ou parâmetro inválido, então já pode retornar
                    return 0;
                }
            }
            File f = new File(sArqTeste);
            log.debug("Data arquivo após touch: " + new Date(f.lastModified()).toString());
            log.debug("Data esperada:           " + util.stringToDate(sData[i + 10], "MM/dd/yyyy HH:mm:ss"));

            if (util.formatData(new Date(f.lastModified())).contains(sData[i + 10].substring(0, 10))) {
                lDif = f.lastModified() - util.stringToDate(sData[i + 10], "MM/dd/yyyy HH:mm:ss").getTime();
                util.grava_preferencia("dif", lDif);
                log.debug("Diferença calculada: " + String.valueOf(lDif));
                tipo = i + 10; // O touch do busybox usa os índices a partir de +10 do array e o tipo também
                log.debug("Fim TestaTouch.");
                log.debug("Touch tipo " + tipo);
                return tipo;
            }
        }

        log.debug("Fim TestaTouch, 99");
        // 99 means every syntax ran without an error message but none set the expected day.
        return 99;
    }

    /**
     * Método para remontar a string de comando
     *
     * @param dataEsperada Data esperada de aplicação
     * @param dataObtida Data obtida após aplicar
     * @param tipo Tipo de touch
     * @param sNomeArquivoPath Nome do arquivo com o diretório
     *
     * @return Retorna o comando remontado
     */
    public String reMontaComando(Date dataEsperada, Date dataObtida, int tipo, String sNomeArquivoPath) {
        // This shifts the requested time back by the observed error and returns "" when there is
        // no error or the error is a day or more. Example: expected 10:00:00 and got 10:00:02
        // gives lDif = 2000, and the new date is 09:59:58.
        String sNovoComando;

        // Remonta o comando ajustando a data conforme a diferença encontrada
        // Pega a diferença entre a data obtida após aplicar e a data esperada de aplicar
        long lDif = dataObtida.getTime() - dataEsperada.getTime();
        // Diminui a data para a data utilizada no touch é acrescida da diferença
        Date dataNova = new Date(dataEsperada.getTime() - lDif);
        log.debug("Diferença: " + String.valueOf(lDif));
        // Se a diferença for de 1 semana, 1 mês ou ano pode ter um falso positivo,
        // colocando no limite de 1 dia a diferença para considerar
        if (lDif != 0 && ((lDif < 86400000) && (lDif > -86400000))) {
            log.debug("Nova data a ser utilizada: " + util.formatDataOS(dataNova));
            sNovoComando = montaComando(dataNova, tipo, sNomeArquivoPath);
        } else {
            if (lDif == 0)
                log.debug("Não vai remontar pois não tem diferença");
            else
                log.debug("Não vai refazer pois a diferença é maior que 1 dia");
            sNovoComando = "";
        }
        return sNovoComando;
    }

    /**
     * Método para montar a string do comando a ser chamado
     *
     * @param datap Data ajustada para o touch
     * @param tipo Tipo de touch
     * @param sNomeArquivoPath Nome do arquivo com o diretório
     *
     * @return Retorna o comando já montado
     */
    public String montaComando(Date datap, int tipo, String sNomeArquivoPath) {

        Date data = datap;

        log.debug("Início MontaComando---");

        String sDataFormatada;
        String sDataPreFormatada;
        log.debug("Data recebida no montaComando " + data.toString());
        String sTouch;
        String sComando;
        // Nome do arquivo entre aspas simples para o shell não interpretar caracteres especiais
        String sArquivoShell = "'" + sNomeArquivoPath.replace("'", "'\\''") + "'";

        lDif = getDiferenca();
        // The stored offset is subtracted so the file lands on datap once the touch skew is added.
        // Example: an offset of 3,600,000 with datap at 12:00 sends 11:00.
        dataAjustada = new Date(data.getTime() - lDif);
        log.debug("Data ajustada no montaComando " + dataAjustada.toString());
        log.debug("Diferença lida : " + String.valueOf(lDif));

        if (tipo > 60) {
            sTouch = getNomeTouchLocal();
            tipo -= 60;
        } else if (tipo > 10) {
            sTouch = "busybox touch";
            tipo -= 10;
        } else {
            sTouch = "touch";
        }

        switch (tipo) {
            case 0:
                sComando = "Touch not found - Pog";
                break;
            case 1:
                // This passes seconds since the epoch.
                sComando = sTouch + " -t " + String.valueOf(dataAjustada.getTime() / 1000) + " " + sArquivoShell;
                break;
            case 2:
                sComando = sTouch + " -t " + util.formatDataByMasc(dataAjustada, "yyyyMMdd.HHmmss") + " " + sArquivoShell;
                break;
            case 3:
                sDataPreFormatada = util.formatDataByMasc(dataAjustada, "yyyy-MM-ddHH:mm:ss");
                // Example: "2003-02-0211:59:59" becomes "2003-02-02T11:59:59.00". The substring
                // indices depend on the mask giving exactly 18 characters.
                sDataFormatada = sDataPreFormatada.substring(0, 10) + "T" + sDataPreFormatada.substring(10, 18) + ".00";
                sComando = sTouch + " -d " + sDataFormatada + " " + sArquivoShell;
                break;
            case 4:
                sComando = sTouch + " -d " + util.formatDataByMasc(dataAjustada, "yyyyMMdd.HHmmss") + " " + sArquivoShell;
                break;
            case 5:
                // The date is quoted because it contains a space.
                sComando = sTouch + " -d '" + util.formatDataByMasc(dataAjustada, "yyyy-MM-dd HH:mm:ss") + "' " + sArquivoShell;
                break;
            case 6:
                sComando = sTouch + " -t " + util.formatDataByMasc(dataAjustada, "yyyyMMddHHmm.ss") + " " + sArquivoShell;
                break;
            case 7:
                // This has minute precision; seconds are dropped.
                sComando = sTouch + " -t " + util.formatDataByMasc(dataAjustada, "yyyyMMddHHmm") + " " + sArquivoShell;
                break;
            default:
                sComando = "Touch not run perfectly - Pog";
        }
        log.debug("Comando montado: " + sComando);
        return sComando;
    }

    /**
     * Método para copiar o touch do diretório raw para o diretório local de trabalho
     */
    public void copiaTouch64() {
        try {
            InputStream in = activity.getResources().openRawResource(R.raw.touch);
            FileOutputStream out = new FileOutputStream(getNomeTouchLocal());
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            in.close();
            out.close();

            // chmod runs through su so the file becomes executable by all, writable only by its owner.
            root.run("su", new String[]{"chmod 755 " + getNomeTouchLocal()}, true);

        } catch (Exception e) {
            // a partial copy is removed, so that the next test copies it again
            new File(getNomeTouchLocal()).delete();
        }
    }

    /**
     * Função que retorna o nome do aplicativo
     *
     * @return String com o nome do aplicativo
     */
    public String getAppName() {
        PogPackage pogPackage = new PogPackage(activity);
        return pogPackage.getAppName();
    }

    /**
     * Função que retorna a versão do aplicativo
     *
     * @return String com a versão do aplicativo
     */
    public String getAppVersion() {
        PogPackage pogPackage = new PogPackage(activity);
        String sVersao;
        if (pref_Forcar_OldVersion()) {
            // The forced value replaces the real package version.
            sVersao = "1.0";
        } else {
            sVersao = pogPackage.getAppVersion();
        }
        return sVersao;
    }

    /**
     * Método para obter as preferências. Informa se quer gerar o hash no comprovante de operação
     *
     * @return True caso deseja gerar ou False caso contrário
     */
    public boolean pref_GerarHash() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkHash", false);
    }

    /**
     * Método para obter as preferências. Informa se é para fazer o rename do SD Card
     *
     * @return True caso deseja fazer ou False caso contrário
     */
    public boolean pref_RenameSDCard() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkSdcard", false);
    }

    /**
     * Método para obter as preferências. Informa se é para exibir os arquivos ocultos
     *
     * @return True caso deseja exibir os arquivos ocultos ou False caso contrário
     */
    public boolean pref_ExibeArquivosOculots() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkHidden", false);
    }

    /**
     * Método para obter as preferências. Informa se é para fazer o teste automático do touch local sempre
     *
     * @return True caso deseja fazer o teste ou False caso contrário
     */
    public boolean pref_TestarSempre() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkTestarSempre", true);
    }

    /**
     * Método para obter as preferências. Informa se é para fazer o backup informando que as modificações foram feitas
     *
     * @return True para fazer o backup ou False caso contrário
     */
    public boolean pref_FazerBackup() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkBackup", true);
    }

    /**
     * Método para obter a preferência de debug
     *
     * @return True para fazer o debug ou False caso contrário
     */
    public boolean pref_Debug() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkDebug", false);
    }

    /**
     * Método para obter a preferência de rodar sem sleep entre cada arquivo
     *
     * @return True para rodar sem sleep ou False caso contrário
     */
    public boolean pref_Sem_Sleep() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkSemSleep", false);
    }

    /**
     * Método para obter a preferência de testar sempre o touch local
     *
     * @return True para rodar forçar o touch local ou False caso contrário
     */
    public boolean pref_Forcar_Touch_Local() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkForcarTouchLocal", false);
    }

    /**
     * Método para obter a preferência de testar rodar o comando via busybox
     *
     * @return True para rodar forçar o busybox ou False caso contrário
     */
    public boolean pref_Forcar_Busybox() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkForcarBusybox", false);
    }
    public boolean pref_Forcar_OldVersion() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkForcarOldVersion", false);
    }

    /**
     * The value is stored as text. It returns 100 when the text is missing or not a whole number.
     */
    public int pref_Qtde_Lote() {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        int iQtdePorLote = 100;
        try {
            iQtdePorLote = Integer.parseInt(preferences.getString("txtQtde", "100"));
        } catch (Exception e) {

        }
        return iQtdePorLote;
    }

}
