/*
 * Runs a ten-page setup wizard inside one container. initViewAndData creates the pages, gives each
 * the same arguments and adds them, then hides every page but the start page. The pages call back
 * into switchToNextPage, switchToBeforePage, openLan, close and setWifiInfo, and nextPage maps the
 * current page number and answer code to the page that follows. history acts as the back stack:
 * showPage hides its last entry, so every caller pushes or pops history only after calling
 * showPage. The network name and password entered on one page are held here for later pages to
 * read.
 */
package activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selmelin.MrCam.R;

import common.BaseActivity;
import common.BaseFragment;
import common.HeaderBar;

import fragment.ConfigNetwork10Fragment;
import fragment.ConfigNetwork1Fragment;
import fragment.ConfigNetwork2Fragment;
import fragment.ConfigNetwork3Fragment;
import fragment.ConfigNetwork4Fragment;
import fragment.ConfigNetwork5Fragment;
import fragment.ConfigNetwork6Fragment;
import fragment.ConfigNetwork7Fragment;
import fragment.ConfigNetwork8Fragment;
import fragment.ConfigNetwork9Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.MediaPlayerUtils;
import utils.SoundWaveUtils;

/**
 * Network configuration wizard. The ten pages (P1 to P10) are added once and then only shown or
 * hidden, so pages 2, 3, 4 and 7 get onHiddenChanged(false) when they are shown. Type 0 starts at
 * P1 and type 1 at P9. Result 1 returns to the device list and result 2 opens the LAN search.
 */
public class AddNotConnectedActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    /**
     * Fixed order P1 to P10, so index i holds page i + 1; both nextPage's numbering and
     * pages.get(next - 1) depend on this.
     */
    private List<BaseFragment> pages;
    /**
     * The pages shown so far, the start page first and the visible page last.
     */
    private List<BaseFragment> history = new ArrayList<>();
    private String wifiName, wifiPwd;

    @Override
    public void initViewAndData() {
        HeaderBar headerBar = findViewById(R.id.headerBar_add_not_connected);
        headerBar.setBtnInterface(new HeaderBar.btnOnClickInterface() {
            @Override
            public void backBtnOnClick(View view) {
                // With a single entry only the start page is showing, so back leaves the wizard
                // instead of stepping back.
                if (history.size() > 1) {
                    showPreviousPage();
                } else {
                    finish();
                }
            }

            @Override
            public void rightBtnOnClick(View view) {

            }
        });
        // Without extras the wizard starts at P1 with no voice prompt.
        int type = 0;
        boolean playVoice = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            headerBar.setHeaderTitle(bundle.getInt("title"));
            type = bundle.getInt("type");
            playVoice = bundle.getBoolean("play_voice");
        }
        pages = Arrays.asList(new ConfigNetwork1Fragment(), new ConfigNetwork2Fragment(),
                new ConfigNetwork3Fragment(), new ConfigNetwork4Fragment(), new ConfigNetwork5Fragment(),
                new ConfigNetwork6Fragment(), new ConfigNetwork7Fragment(), new ConfigNetwork8Fragment(),
                new ConfigNetwork9Fragment(), new ConfigNetwork10Fragment());
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each page gets its own Bundle holding the same three values.
        for (BaseFragment page : pages) {
            Bundle args = new Bundle();
            args.putInt("type", type);
            args.putBoolean("play_voice", playVoice);
            args.putInt("reset_image", R.mipmap.reset_guide);
            page.setArguments(args);
            transaction.add(R.id.fragment_add_not_connected, page);
        }
        transaction.commit();

        // Hiding in a later transaction, as MainActivity does, leaves only the start page visible.
        history.add(pages.get(type == 1 ? 8 : 0));
        FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
        for (BaseFragment page : pages) {
            // Compares by reference, so only the start page stays visible. Any type other than 1,
            // for example 0 or 5, starts at index 0, which is P1.
            if (page != history.get(0)) {
                hideTransaction.hide(page);
            }
        }
        hideTransaction.commit();
    }

    /**
     * Pages are numbered from 1. Codes 1 and 2 are the answers on the question pages and -1 is the
     * single "next".
     */
    private int nextPage(int page, int code) {
        // Example: answering 2 on P1 leads to P9, then answering 1 on P9 leads to P2. Any pair not
        // listed, such as any code on P2, P4 or P8, gives 0, which switchToNextPage treats as
        // staying put.
        if (page == 1 && code == 2) return 9;
        if (page == 1 && code == 1) return 10;
        if (page == 9 && code == 1) return 2;
        if (page == 9 && code == 2) return 3;
        if (page == 3 && code == -1) return 7;
        if (page == 7 && code == -1) return 4;
        if (page == 10 && code == -1) return 5;
        if (page == 5 && code == 2) return 3;
        if (page == 5 && code == 1) return 6;
        if (page == 6 && code == -1) return 8;
        return 0;
    }

    private void showPage(BaseFragment page) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The top of history is the visible page only because callers update history right after
        // this call.
        transaction.hide(history.get(history.size() - 1)).show(page);
        transaction.commit();
    }

    private void showPreviousPage() {
        // Needs at least two entries. The back button checks this itself, and P2 can only be
        // reached from P9, so history holds at least two entries whenever P2 asks to go back.
        BaseFragment previous = history.get(history.size() - 2);
        showPage(previous);
        history.remove(history.size() - 1);
    }

    public void switchToNextPage(BaseFragment from, int code) {
        // indexOf gives 0 to 9, and + 1 turns that into the page number nextPage expects. A
        // fragment not in pages gives 0, and nextPage(0, ...) returns 0.
        int next = nextPage(pages.indexOf(from) + 1, code);
        if (next != 0) {
            BaseFragment page = pages.get(next - 1);
            showPage(page);
            history.add(page);
        }
    }

    /**
     * P2 returns to the page that opened it. P8 starts over at the start page.
     */
    public void switchToBeforePage(BaseFragment from, int code) {
        if (from == pages.get(1)) {
            showPreviousPage();
        } else if (from == pages.get(7)) {
            // Drops every entry but the start page, so a later back press finishes the activity.
            BaseFragment start = history.get(0);
            showPage(start);
            history.clear();
            history.add(start);
        }
    }

    public void openLan() {
        // The result carries no data, so the Wi-Fi values held here are not passed back.
        setResult(2);
        finish();
    }

    public void close() {
        // Stops both players before finishing, so a prompt or sound wave started by a page does
        // not keep playing after the wizard closes.
        MediaPlayerUtils.getInstance().stopPlay();
        SoundWaveUtils.getInstance().stopPlay();
        finish();
    }

    /**
     * Stored for later pages to read through the getters below; both values stay null until a page
     * calls this.
     */
    public void setWifiInfo(String ssid, String pwd) {
        wifiName = ssid;
        wifiPwd = pwd;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_not_connected;
    }
}
