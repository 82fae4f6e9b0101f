/*
 * Lets a newly registered user set a nickname, or skip it; both paths end by opening
 * LoadingActivity. The phone number arrives as the "phone" extra and is used for both the account
 * name and the uploaded UserInfo. btn uploads the name through AccountInfoTask and moves on only
 * when upResult reports success; otherwise the user stays here to retry.
 */
package linktop.bw.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.objects.CssDocumentObject;
import utils.objects.UserInfo;

public class SMSUserNameActivity extends BaseActivity {
	private EditText edit_name;

	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_user_name);
		initIntent();
		initUI();
		initToolbar();
	}
	private void initToolbar() {
		setToolbar(0, 0, getString(R.string.Regist), null);
		// The skip action, like the Back key, asks for confirmation before leaving without a name.
		setToolbar(-1, -11, "跳过", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExistDilog();
			}
		});
	}
	
	protected void showExistDilog() {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.comment);
		dialog.setMessage("确定不设置用户昵称么(>_<)？");
		dialog.setNegativeButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming opens LoadingActivity and closes this screen; no name is uploaded.
				startActivity(new Intent(SMSUserNameActivity.this, LoadingActivity.class));
				dialog.dismiss();
				SMSUserNameActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is consumed and shows the confirmation dialog instead of closing the
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showExistDilog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initIntent() {
		phone = getIntent().getStringExtra("phone");

	}

	private ProgressDialog progressDialog;
	private void initUI() {
		View viewMain = findViewById(R.id.LinearLayout1);
		View viewBgKeyboard = findViewById(R.id.view);
		edit_name = (EditText) findViewById(R.id.edit_name);
		// Caps the nickname at 16 characters.
		CheckUtil.insertLimit(edit_name, 16);
		KeyBoardUtils.changeInputViewPosition(viewMain, viewBgKeyboard, null, null, 0);
	}
	public void btn(View v){

		// Only an empty field is rejected, so a name made only of spaces still passes.
		if(edit_name.getText().length()==0){

			ToastUtil.show(this, "输入信息不能为空");
		}else {

			// Any earlier dialog is cancelled before the new one replaces it, so repeated taps
			// leave only one showing.
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			progressDialog = new ProgressDialog(SMSUserNameActivity.this);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.setCancelable(false);
			progressDialog.show();
			final String account = phone+"@accounts.example";
			final String name =edit_name.getText().toString();
			final UserInfo userInfo =new UserInfo();
			userInfo.setPhone(phone);
			userInfo.setName(name);

			// Eleven slots hold the account and the name, with the rest null. CssDocumentObject
			// turns them into the bytes that are uploaded.
			String []value = {account,name,null,null,null,null,null,null,null,null,null};
			final byte[] toByteArray = CssDocumentObject.newInstance().getBytearray(true,value);

			new AccountInfoTask(true, true, phone, toByteArray, SMSUserNameActivity.this,null, userInfo, new onGetInfoWithCssResultListenner() {
				
				@Override
				public void upResult(boolean isSus) {
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.cancel();
					}

					// On failure the dialog is already closed and the screen stays, so the user
					// can tap again.
					if(isSus){

						startActivity(new Intent(SMSUserNameActivity.this,LoadingActivity.class));
						finish();

					}else{

						ToastUtil.show(SMSUserNameActivity.this, "上传失败,请检查您的网络");
					}
				}
				
				@Override
				public void downResult(Context context, byte[] result, UserInfo info) {
					
				}
			}).execute();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
