/*
 * Ad hooks with empty bodies: constructing it or calling the banner or full-screen methods loads
 * and shows nothing.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AnuncioLocal {

    public AnuncioLocal(Activity act) {

    }

    public void carregarAnuncioBanner(RelativeLayout view) {
        //Nada faz
    }

    public void inicializaAnuncioTelaCheia() {
        //Nada faz
    }

    public void carregaAnuncioTelaCheia() {
        //Nada faz
    }
}
