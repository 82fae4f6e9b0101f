/*
 * Shows the award screen for the current device, choosing once in onCreate between a normal
 * fragment and a code fragment. The choice uses isAnHuiTel for BearApplication.deviceId and the
 * cmd of that device's profile, and the same fragment reference later decides how back and the
 * toolbar arrow close the screen. Umeng analytics is told of each resume and pause.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.fragment.AwardCodeFragment;
import linktop.bw.fragment.AwardNormalFragment;

import utils.common.PidJudgeUtils;
import utils.objects.ProfileBean;

public class AwardActivity extends BaseActivity {

    private Fragment fragment = null;

    /**
     * Without the super call no fragment state is saved, so a recreated activity does not restore
     * a fragment next to the one onCreate adds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不执行父类保存数据
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_award);
        initToolbar();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // cmd defaults to 1 when there is no profile. Example: no profile and isAnHuiTel false
        // gives AwardNormalFragment; a profile with cmd 0, or isAnHuiTel true, gives
        // AwardCodeFragment.
        int profi_cmd = 1;
        boolean isAnhui = PidJudgeUtils.isAnHuiTel(BearApplication.deviceId);
        ProfileBean currProfile = BearApplication.getInstance().getProfile(BearApplication.deviceId);
        if (currProfile != null) {
            profi_cmd = currProfile.getCmd();
        }
        if (!isAnhui && profi_cmd != 0) {
            fragment = new AwardNormalFragment();
        } else {
            fragment = new AwardCodeFragment();
        }
        ft.add(R.id.layout_fragment, fragment);
        ft.commit();
    }

    private void initToolbar() {
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinishActivity();
            }
        });
        setToolbar(0, 0, getString(R.string.award), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flip = false;
        // Back never reaches super; doFinishActivity decides, and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinishActivity();
        } else {
            flip = super.onKeyDown(keyCode, event);
        }

        return flip;
    }

    private void doFinishActivity() {
        // The code fragment closes the screen through its own finish().
        if (fragment instanceof AwardCodeFragment) {
            ((AwardCodeFragment) fragment).finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
