/*
 * Lists the current user's confirmed roommates from a server and lets them add a new one by phone
 * number. Every request is a NetWorkHelper built from a URL, form parameters and the shared
 * handler, tagged with a message code that picks the handler branch: 0 for the roommate list, 1
 * for a user lookup, 2 for adding a relation. The list reloads on each onPostResume and on
 * swipe-to-refresh, and parseJson fills the list the adapter shares. HIS_ID and HIS_NAME carry the
 * looked-up user from the lookup reply to the add request sent from the confirmation dialog.
 */
package com.example.user.wave;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.Adapter.FriendsControlAdapter;
import com.example.user.wave.Helper.NetWorkHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsControlActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FriendsControlAdapter adapter;
    /**
     * Passed by reference to the adapter, so every change here must be followed by a notify call
     * on the adapter.
     */
    private List<Map<String,Object>> list;
    /**
     * Set only by a lookup reply and read when the add is confirmed; empty means there is no
     * usable lookup result.
     */
    private String HIS_ID = "";
    private String HIS_NAME = "";

    /**
     * Created on the main thread while the activity is constructed, so replies are handled on the
     * UI thread, where views and the list may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://获取到舍友列表数据
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Cleared again here, not only when the request starts, so parseJson's inserts
                    // at positions 0 onward match the list and a second reply does not duplicate
                    // rows.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    parseJson(msg.obj.toString());
                    break;
                case 1://查找用户信息并返回
                    // Reset first so a failed lookup cannot reuse the previous user's id and name
                    // in the check below.
                    HIS_ID = "";
                    HIS_NAME = "";
                    try {
                        JSONArray jsonArray = new JSONArray(msg.obj.toString());
                        // An empty result array makes getJSONObject(0) throw, which lands in the
                        // catch and shows the not-registered toast; with several matches only the
                        // first is used.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        HIS_ID = jsonObject.getString("userid");
                        HIS_NAME = jsonObject.getString("username");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FriendsControlActivity.this, "对方还没有注册",Toast.LENGTH_LONG).show();
                    }
                    // The dialog opens only when both fields were read; after a parse failure they
                    // stay empty.
                    if(!"".equals(HIS_ID) && !"".equals(HIS_NAME)){
                        new MaterialDialog.Builder(FriendsControlActivity.this)
                                .title("确认")
                                .content("确认要添加"+HIS_NAME+"为您的舍友吗？")
                                .positiveText("确认")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        String url = "https://203.0.113.1/LendMeASeat/snore_server/addRelationInfo";
                                        // Sends the stored user id with the looked-up id; the
                                        // reply comes back as code 2.
                                        String para = "myid="+getUserInfo()+"&hisid="+HIS_ID;
                                        NetWorkHelper helper = new NetWorkHelper(url,para,handler);
                                        helper.setMsg_what(2);
                                        helper.doIt();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    break;
                case 2://查询后添加朋友并返回结果
                    // An empty reply body counts as success; any other body is reported as the two
                    // already being roommates.
                    if("".equals(msg.obj.toString())){
                        //成功
                        Toast.makeText(FriendsControlActivity.this, "发送成功，等待对方同意",Toast.LENGTH_LONG).show();
                        startActivity(new Intent(FriendsControlActivity.this,FriendshipActivity.class));
                    }else{
                        //失败
                        Toast.makeText(FriendsControlActivity.this, "你们已经是好友了",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_control);

        InitComponent();
    }

    private void InitComponent() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.manual_operate);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back); //设置返回键图标
        //设置返回键监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must exist before the adapter below is built, since the adapter keeps this same list.
        list = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout) ;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//给定一个监听器
            @Override
            public void onRefresh() { //当刷新开始时
                list.clear();
                adapter.notifyDataSetChanged();
                // The spinner stays on until the code 0 branch of the handler switches it off.
                swipeRefreshLayout.setRefreshing(true);
                getData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        adapter = new FriendsControlAdapter(list,this);
        recyclerView.setAdapter(adapter);


    }

    private void getData(){
        String url = "https://203.0.113.1/LendMeASeat/snore_server/getConfirmedRelationByMyID";
        String data = "myid="+getUserInfo();
        NetWorkHelper helper = new NetWorkHelper(url,data,handler);
        helper.setMsg_what(0);
        helper.doIt();
    }

    private String getDateYYMMDD(){
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    private String getDate(){
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy年 MM月 dd日");
        return format.format(date);
    }

    private void parseJson(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Each object must hold all five keys read below. A missing key throws and ends the
            // loop, keeping the rows added so far and showing the failure toast.
            for(int i =0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String , Object> map = new HashMap<>();
                map.put("id",jsonObject.get("id"));
                map.put("current_user_id",getUserInfo());
                map.put("userid",jsonObject.get("userid"));
                map.put("username",jsonObject.get("username"));
                map.put("email",jsonObject.get("email"));
                map.put("img_url",jsonObject.get("img_url"));
                list.add(map);
                // Position i equals the row's index only because the list was emptied before
                // parsing.
                adapter.notifyItemInserted(i);
            }

            // Reached only after a full parse, so an empty array gives the prompt to add a
            // roommate, not the failure toast.
            if(list.size()==0){
                Toast.makeText(this,"您还没有舍友可以控制，点击右上角添加",Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this,"获取舍友列表失败",Toast.LENGTH_LONG).show();
        }
    }

    private String getUserInfo(){
        SharedPreferences pref = getSharedPreferences("CurrentUser",MODE_PRIVATE);
        // Falls back to "unset" when no user is stored, and that text is then sent to the server
        // as the user id.
        return pref.getString("user_id","unset");
    }


    private void showDeleteDialog(){
        new MaterialDialog.Builder(this)
                .title("确定要删除该好友吗？")
                .content("同时会在对方好友列表中删除您")
                .positiveText("删除")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String MY_ID = "";
                        String HIS_ID = "";
                        String url = "https://203.0.113.1/LendMeASeat/snore_server/updateRelationshipInfo";
                        String para = "myid="+MY_ID+"&hisid="+HIS_ID+"&flag="+"true";
                        NetWorkHelper helper = new NetWorkHelper(url,para,handler);
                        helper.setMsg_what(1);
                        helper.doIt();
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every return to the screen, including right after onCreate, so the list is
        // always refetched rather than kept.
        list.clear();
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friendscontrol, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_add:
                new MaterialDialog.Builder(FriendsControlActivity.this)
                        .title("请输入对方的手机号码")
                        .inputRange(11,11)
                        .input("","",new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                String url = "https://203.0.113.1/LendMeASeat/snore_server/searchUserByUserID";
                                // The entered number is sent as hisid; the reply comes back as
                                // code 1, which opens the confirmation dialog.
                                String para = "hisid="+input.toString();
                                NetWorkHelper helper = new NetWorkHelper(url,para,handler);
                                helper.setMsg_what(1);
                                helper.doIt();
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.action_manage:
                startActivity(new Intent(this,FriendshipActivity.class));
                break;
            default:
                break;
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
