/*
 * A login screen that identifies the user by an 11-character phone number and a 6-character
 * verification code checked by the server. The get-code button validates the number, locks itself
 * for a 120-second countdown and posts it to the addUser endpoint with message code 0. The login
 * button validates both fields, posts them to validateUser with message code 1 and swaps itself
 * for a progress bar. The handler acts only on code 1. A reply of exactly "true\r\n" stores the
 * user id in the "CurrentUser" preferences, registers it as the push alias, asks for a display
 * name and then closes the screen. Any other reply restores the login button.
 */
package com.example.user.wave;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.Helper.NetWorkHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity {
    private Button btn_login;
    private Button btn_getVcode;
    private EditText et_userid;
    private EditText et_vcode;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        InitComponent();
    }

    /**
     * Binds the views, hides the progress bar until a login is under way and wires both buttons;
     * it runs after setContentView because findViewById needs the inflated layout.
     */
    private void InitComponent(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login_title);//设置标题
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        btn_login= (Button) findViewById(R.id.btn_login);
        btn_getVcode= (Button) findViewById(R.id.btn_getcode);
        et_userid=(EditText)findViewById(R.id.editText_userid);
        et_vcode=(EditText)findViewById(R.id.editText_vcode);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPara()){
                    String url="https://203.0.113.10/LendMeASeat/snore_server/validateUser";
                    // The raw field text is joined into a form body, and the reply comes back to
                    // handler as what=1.
                    String data="user_id="+et_userid.getText()+"&vcode="+et_vcode.getText();
                    NetWorkHelper helper=new NetWorkHelper(url,data,handler);
                    helper.setMsg_what(1);
                    helper.doIt();
                    // Hiding the login button stops a second request while this one is pending;
                    // the failure branch in handler shows it again.
                    refreshView();
                }
            }
        });
        btn_getVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(et_userid.getText().toString())){
                    Toast.makeText(LoginActivity.this, "手机号码未填写", Toast.LENGTH_LONG).show();
                }
                else if(et_userid.getText().toString().length()!=11){
                    Toast.makeText(LoginActivity.this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
                }else {
                    // The countdown starts before the request is sent, so the button stays locked
                    // for 120 s whatever the server answers.
                    setBtn_getVcode();
                    String url="https://203.0.113.10/LendMeASeat/snore_server/addUser";
                    String data="user_id="+et_userid.getText();
                    NetWorkHelper helper=new NetWorkHelper(url,data,handler);
                    // Replies with what=0 fall to the default branch of handler and are ignored.
                    helper.setMsg_what(0);
                    helper.doIt();
                }

            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast; it returns true only
     * for an 11-character id and a 6-character code.
     */
    private boolean checkPara(){
        boolean flag=false;
        if ("".equals(et_userid.getText().toString())){
            Toast.makeText(LoginActivity.this, "手机号码未填写", Toast.LENGTH_LONG).show();
        }
        else if(et_userid.getText().toString().length()!=11){
            Toast.makeText(LoginActivity.this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
        }else if ("".equals(et_vcode.getText().toString())){
            Toast.makeText(LoginActivity.this, "验证码未填写", Toast.LENGTH_LONG).show();
        }
        else if(et_vcode.getText().toString().length()!=6){
            Toast.makeText(LoginActivity.this, "验证码格式不正确", Toast.LENGTH_LONG).show();
        }else {
            flag=true;
        }
        return flag;
    }

    /**
     * commit writes synchronously, so the getUserInfo call made right after it in handler already
     * reads the new id.
     */
    private void saveUserData(String user_id){
        SharedPreferences mSharedPreferences= getSharedPreferences("CurrentUser", MODE_PRIVATE);
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        editor.putString("user_id",user_id);
        editor.commit();
    }

    /**
     * Returns a fixed placeholder string when no id has been stored yet.
     */
    private String getUserInfo(){
        SharedPreferences mSharedPreferences= getSharedPreferences("CurrentUser", MODE_PRIVATE);
        return mSharedPreferences.getString("user_id","未设置");
    }

    /**
     * Sends the stored id (as "userid") and the UTF-8 URL-encoded name with no handler, so no
     * reply is delivered here; it also keeps the name locally under "user_name".
     */
    private void saveUserName(String username){
        String url="https://203.0.113.10/LendMeASeat/snore_server/setUsername";
        String para=null;
        try {
             para="userid="+getUserInfo()+"&username="+ URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetWorkHelper helper=new NetWorkHelper(url,para,null);
        helper.doIt();
        SharedPreferences mSharedPreferences= getSharedPreferences("CurrentUser", MODE_PRIVATE);
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        editor.putString("user_name",username);
        editor.commit();
    }

    private void refreshView(){
        btn_login.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setBtn_getVcode(){
        btn_getVcode.setClickable(false);
        // Runs for 120000 ms in 1000 ms ticks; e.g. at 119500 ms left the label reads "(119s)"
        // because of integer division. onFinish restores the label and makes the button clickable
        // again.
        CountDownTimer timer=new CountDownTimer(120000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_getVcode.setText("("+millisUntilFinished/1000+"s)");
            }

            @Override
            public void onFinish() {
                btn_getVcode.setText(R.string.getvcode);
                btn_getVcode.setClickable(true);
            }
        }.start();
    }

    /**
     * Built as a field on the UI thread, so its callbacks run there and may touch the views
     * directly.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Log.d("response",msg.obj.toString());
                    progressBar.setVisibility(View.INVISIBLE);
                    // The match is exact, line ending included; "true" without "\r\n", or any
                    // other body, counts as a wrong code.
                    if ("true\r\n".equals(msg.obj.toString())){
                        saveUserData(et_userid.getText().toString());
                        // The alias is the id committed on the line above.
                        MiPushClient.setAlias(LoginActivity.this,getUserInfo(),null);
                        // The dialog takes 1 to 16 characters. The screen closes only after a name
                        // is entered, so until then the login button stays hidden.
                        new MaterialDialog.Builder(LoginActivity.this)
                                .title("请输入姓名或昵称")
                                .content("方便您的舍友进行区分")
                                .inputRange(1,16)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        saveUserName(input.toString());
                                        finish();
                                    }
                                }).show();

                    }else {
                        progressBar.setVisibility(View.INVISIBLE);
                        btn_login.setVisibility(View.VISIBLE);
                        Toast.makeText(LoginActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
