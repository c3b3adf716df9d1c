/*
 * Hosts the app's single screen: a navigation drawer swaps five content fragments into one frame,
 * and the other drawer entries hand off to the store, email or share choosers. onCreate builds the
 * shared helpers and asks for external-storage write permission. It then either opens a file
 * shared into the app or restores the last fragment saved in preferences. RootCheckTask runs only
 * once that permission is held, from onCreate or from the permission callback, and at most once
 * per day unless the settings ask for every run. License state reached through testLauncher is
 * checked on every resume and torn down on destroy.
 */
package br.com.calsalix.filetimestamp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calsalix.files.ActivityHelper;
import br.com.calsalix.filetimestamppro.R;
import br.com.calsalix.license.LicenseManager;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private FloatingActionButton fab;
    private ActivityHelper prefs;
    /**
     * Source of the always-test flag, the version name shown in the drawer header and the device
     * info put in the feedback subject.
     */
    private TouchTester settings;
    private Logger logger;
    private String version;
    /**
     * Which fragment fills content_frame: 1 image, 2 save, 3 load, 4 file, 5 diagnostics;
     * persisted under ultimo_menu_aberto and also used to pick the help page.
     */
    private int currentFragment;
    /**
     * Passed to every RootCheckTask and read for its licenseManager in onResume and onDestroy, so
     * it must be set in onCreate before either can run.
     */
    private LicenseHolder testLauncher;

    // este metodo extrai o path do URI
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Only the DATA column is requested, and only the first row is read.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // a provider without the data column, or without a row, gives no path
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // moveToFirst runs only after the column check passes, so a null cursor is never
            // touched; an empty result also gives null.
            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            // Closing in finally releases the cursor whether a path was found, null was returned
            // or getString threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Starts RootCheckTask and records the current formatted time and version under data_teste and
     * versao_teste; callers invoke it only once write-storage permission is held.
     */
    private void runTouchTestIfDue() {
        Date data = new Date();
        String ultimoTeste;
        // Both the stored and the current value come from the same formatDate, so their first ten
        // characters are comparable.
        String atualTeste = prefs.formatDate(data);
        if (settings.isTestAlwaysEnabled()) {
            logger.printMessage("Testa o Touch a cada execução");
            new RootCheckTask(MainActivity.this, testLauncher).execute("");
            prefs.saveString("data_teste", atualTeste);
            prefs.saveString("versao_teste", settings.getVersion());
        } else {
            logger.printMessage("Não testa sempre.");
            // Defaults to empty, which cannot contain a ten-character prefix, so the very first
            // run always tests.
            ultimoTeste = prefs.loadString("data_teste", "");
            // A test is skipped only when the stored value contains the first ten characters of
            // the current formatted time; any other stored value starts a new test and overwrites
            // it.
            if (!ultimoTeste.contains(atualTeste.substring(0, 10))) {
                logger.printMessage("Último teste: " + ultimoTeste);
                new RootCheckTask(MainActivity.this, testLauncher).execute("");
                prefs.saveString("data_teste", atualTeste);
                prefs.saveString("versao_teste", settings.getVersion());
            } else {
                logger.printMessage("Já testou hoje.");
            }
        }
    }

    /**
     * The single button logs the refusal and finishes the activity; reached from the rationale
     * dialog's cancel button and from any non-granted permission result.
     */
    final void showPermissionDeniedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.permissao);
        alertDialog.setMessage(getString(R.string.msg_permissao_negada));
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                logger.printMessage("Aplicação encerrada pois usuário cancelou mensagem de permissão.");
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Each of the five content entries replaces content_frame, hides the fab and sets
     * currentFragment. Every other entry starts an external activity and leaves currentFragment
     * unchanged, so the save at the end just rewrites the previous value. The drawer is closed and
     * true returned in every case.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_imagem) {
            Fragment fragment = new FragmentImage();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            fab.setVisibility(View.INVISIBLE);
            transaction.commit();
            currentFragment = 1;
        } else if (id == R.id.nav_salvar) {
            Fragment fragment = new FragmentSave();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            fab.setVisibility(View.INVISIBLE);
            transaction.commit();
            currentFragment = 2;
        } else if (id == R.id.nav_carregar) {
            Fragment fragment = new FragmentLoad();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            fab.setVisibility(View.INVISIBLE);
            transaction.commit();
            currentFragment = 3;
        } else if (id == R.id.nav_arquivo) {
            Fragment fragment = new FragmentFile();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            fab.setVisibility(View.INVISIBLE);
            transaction.commit();
            currentFragment = 4;
        } else if (id == R.id.nav_diagnostico) {
            Fragment fragment = new FragmentDiagnostico();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            fab.setVisibility(View.INVISIBLE);
            transaction.commit();
            currentFragment = 5;
        } else if (id == R.id.nav_outros_apps) {
            // The market scheme needs a store app to handle it; when none does,
            // ActivityNotFoundException falls back to the web store page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleApps")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleApps")));
            }
        } else if (id == R.id.nav_sugestoes) {
            String dados = settings.getDeviceInfo();
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            // Device info is prefixed to the subject so each feedback mail carries it.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, dados + getString(R.string.email_titulo_contato));
            // If no activity can take the chooser, a short toast replaces the crash.
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.email_selecione)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_avaliar) {
            // abre a pagina do app na loja para avaliacao
            Uri uri = Uri.parse("market://details?id=" + prefs.context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_DOCUMENT with MULTIPLE_TASK opens the store page in its own task, and NO_HISTORY
            // keeps it off the back stack once the user leaves.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                // Launched through the helper's context rather than this activity; the fallback
                // uses the web page for the same package name.
                prefs.context.startActivity(goToMarket);
            } catch (android.content.ActivityNotFoundException anfe) {
                prefs.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + prefs.context.getPackageName())));
            }
        } else if (id == R.id.nav_share) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_titulo_email));
            // This package name is appended directly after the share message text.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_mensagem) + getPackageName());
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.share_selecione)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any id not matched above lands here and opens the store page of the fixed
            // filetimestamppro package.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.calsalix.filetimestamppro")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.com.calsalix.filetimestamppro")));
            }
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Saving on every selection lets onCreate restore the same fragment on the next launch.
        prefs.saveInt("ultimo_menu_aberto", currentFragment);
        return true;
    }

    /**
     * A back press first closes an open drawer; otherwise a yes/no dialog asks before finishing,
     * and the no button only dismisses it.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(getString(R.string.msg_sair));
            alertDialog.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    logger.printMessage("Aplicação encerrada pelo usuário\n-----------------------------------------------------------------------------\n");
                    finish();
                }
            });
            alertDialog.setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Order matters: the helpers must exist before logging, the header text and the permission
     * flow use them, and currentFragment is loaded before the intent handling reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // seta toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // aqui alimenta objetos comuns
        prefs = new ActivityHelper(this);
        settings = new TouchTester(this);
        logger = new Logger(this);
        testLauncher = new LicenseHolder(this, this);

        logger.printMessage("Inicio execução.");

        new PlaceholderHolder();
        findViewById(R.id.adMob);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Starts hidden, and every navigation choice keeps it hidden.
        fab.setVisibility(View.INVISIBLE);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        // The toggle ties the toolbar's drawer icon to the drawer's open and closed state.
        drawer.setDrawerListener(toggle);
        // sincroniza o icone do toggle com o estado do drawer
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The version text lives in the drawer's first header view.
        TextView textViewVersao = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewVersao);
        version = settings.getVersion();
        textViewVersao.setText("v. " + version);

        // leh ultimo fragment aberto de forma que quando volta para o sistema estah na mesma posicao
        currentFragment = prefs.loadInt("ultimo_menu_aberto", 1);

        // permissions handling.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, an explanation dialog comes first; OK requests the
            // permission with code 100, which onRequestPermissionsResult matches, and cancel shows
            // the denied dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.msg_permissao);
                final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.permissao));
                builder.setMessage(message);
                // Non-cancelable so a back press or outside tap cannot leave the permission
                // question unanswered.
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPermissionDeniedDialog();
                    }
                });
                builder.create().show();
            } else {
                String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                // No rationale needed: the permission is requested directly with the same code
                // 100.
                ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
            }
        } else {
            // se jah tiver permissao roda teste
            runTouchTestIfDue();
        }

        // Any exception in intent handling or fragment setup ends here. It becomes a generic error
        // message plus a log entry, and the activity stays open.
        try {
            // if the user shared a file with the app, open it in FragmentFile
            final Intent intent = getIntent();
            final String action = intent.getAction();
            logger.printMessage("Intent - Tratando: Action" + action);
            // Any action other than SEND, such as a normal launch, takes the restore branch below.
            if (action.equals(Intent.ACTION_SEND)) {
                logger.printMessage("Intent - Tratando SEND, tipo = " + intent.getType());
                // Only EXTRA_STREAM is read; shares without a stream leave uri null.
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                logger.printMessage("Intent - URI recebida2: " + uri);
                // loads file in FragmentFile if URI is valid and truly a file
                Fragment fragment = new FragmentFile();
                String arquivo;
                if (uri != null) {
                    logger.printMessage("Intent - Convertendo para Path pois não é Null: " + "");
                    // These are substring checks on the whole URI; for a file URI its path is used
                    // directly.
                    if (uri.toString().contains("file:///")) {
                        arquivo = uri.getPath();
                        logger.printMessage("Intent - Inicia copm file. Convertendo de URI para Path (getPath()): " + arquivo);
                    } else if (uri.toString().contains("content://com.metago.astro.filecontent/file")) {
                        arquivo = uri.toString().replace("content://com.metago.astro.filecontent/file", "");
                        logger.printMessage("Intent - Veio do Astro. Removendo início: " + arquivo);
                    } else {
                        // Other URIs go through the DATA-column query, which can return null; a
                        // null PATH is still put into the arguments.
                        arquivo = getPathFromUri(MainActivity.this, uri);
                        logger.printMessage("Intent - Convertendo de URI para Path (getRealPathFromURI()): " + arquivo);
                    }
                    // now loads the Fragment with File
                    Bundle args = new Bundle();
                    args.putString("PATH", arquivo);
                    fragment.setArguments(args);
                } else {
                    // Não foi recebido um arquivo, mas sim outro formato de compartilhamento. Avisamos o usuário.
                    logger.printMessage("Intent - Recebeu um dado que não é URI");
                    prefs.showAlert(R.string.atencao, R.string.share_nao_e_arquivo);
                }
                // performs Fragment transaction.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();
            } else {
                // Não veio do share, foi carregado normalmente.
                Fragment fragment;
                // Restores the fragment saved by onNavigationItemSelected; any stored value
                // outside 1 to 5 falls back to FragmentImage.
                switch (currentFragment) {
                    case 1:
                        fragment = new FragmentImage();
                        break;
                    case 2:
                        fragment = new FragmentSave();
                        break;
                    case 3:
                        fragment = new FragmentLoad();
                        break;
                    case 4:
                        fragment = new FragmentFile();
                        break;
                    case 5:
                        fragment = new FragmentDiagnostico();
                        break;
                    default:
                        fragment = new FragmentImage();
                        break;
                }
                // renders
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            prefs.showMessage(getString(R.string.erro));
            logger.printException(e);
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Tears down the license checker after the framework's own cleanup; an exception from it is
     * logged through the license manager's logger instead of propagating.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroi licença
        LicenseManager licenseManager = testLauncher.licenseManager;
        licenseManager.logger.log("ondestroy");
        try {
            licenseManager.licenseChecker.onDestroy();
        } catch (Exception e) {
            licenseManager.logger.logException(e);
        }
    }

    /**
     * The two checks are independent. The help page follows currentFragment, so diagnostics (5)
     * falls to default and gets the image help page. The result of super is returned for every
     * item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(MainActivity.this, Preferencias.class);
            MainActivity.this.startActivity(myIntent);
        }
        if (id == R.id.action_help) {
            Intent myIntent = new Intent(MainActivity.this, Help.class);
            // The chosen help URL reaches Help under the key url.
            Bundle params = new Bundle();
            switch (currentFragment) {
                case 1:
                    params.putString("url", getString(R.string.help_imagens));
                    break;
                case 2:
                    params.putString("url", getString(R.string.help_save));
                    break;
                case 3:
                    params.putString("url", getString(R.string.help_load));
                    break;
                case 4:
                    params.putString("url", getString(R.string.help_file));
                    break;
                default:
                    params.putString("url", getString(R.string.help_imagens));
            }
            myIntent.putExtras(params);
            MainActivity.this.startActivity(myIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only code 100, the one used in onCreate, is handled. Each returned permission is checked on
     * its own: a granted write permission runs the daily test, anything else shows the denied
     * dialog. An interrupted request delivers empty arrays and triggers neither.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        runTouchTestIfDue();
                    } else {
                        showPermissionDeniedDialog();
                    }
                }
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checked on every resume, the first one directly after onCreate; the finish goes through the
     * activity reference held by licenseManager rather than through this.
     */
    @Override
    public void onResume() {
        super.onResume();
        LicenseManager licenseManager = testLauncher.licenseManager;
        licenseManager.logger.log("onresume");
        // encerra o app se a licença não foi validada
        if (!licenseManager.licensed) {
            licenseManager.activity.finish();
        }
    }
}
