/*
 * Lists roommate requests for the current user. onCreate builds a RecyclerView over a shared list
 * and calls getData. getData posts the user id on a background thread through NetWorkHelper, and
 * the reply comes back as message 0 on the handler. parseJson then refills the list in place and
 * notifies the adapter. ReceiverAdapter gets the same handler, and message 1 from it makes the
 * activity fetch the list again.
 */
package com.example.user.wave;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.example.user.wave.Adapter.ReceiverAdapter;
import com.example.user.wave.Helper.NetWorkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendshipActivity extends AppCompatActivity {

    private ReceiverAdapter adapter;
    private List<Map<String, Object>> list;

    /**
     * A Handler built with no arguments binds to the looper of the thread creating the activity,
     * the main thread, so handleMessage may touch the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://获取到请求列表
                    // msg.obj is the response body that NetWorkHelper posted.
                    parseJson(msg.obj.toString());
                    break;
                case 1://通过请求后重新获取
                    getData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendship);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("舍友请求");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        list = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list object, so parseJson must change it in place and never
        // replace it.
        adapter = new ReceiverAdapter(list, this, handler);
        recyclerView.setAdapter(adapter);
        getData();
    }

    private void getData() {
        String url = "https://203.0.113.10/LendMeASeat/snore_server/getRelationByHisID";
        // With no stored user_id, the default string is sent unchanged as hisid.
        String data = "hisid=" + getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("user_id", "未设置");
        NetWorkHelper helper = new NetWorkHelper(url, data, handler);
        // Tags the reply as message 0, which the handler routes to parseJson.
        helper.setMsg_what(0);
        helper.doIt();
    }

    /**
     * Clearing first makes a reload replace rows instead of appending. Every element needs four
     * string fields, and getString throws on a missing one. Rows parsed before an error stay, so a
     * bad third element leaves two rows, while JSON that is not an array leaves none.
     */
    private void parseJson(String json) {
        list.clear();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                map.put("myid", jsonObject.getString("myid"));
                map.put("hisid", jsonObject.getString("hisid"));
                map.put("operate_time", jsonObject.getString("operate_time"));
                map.put("ifconfirm", jsonObject.getString("ifconfirm"));
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after errors too, so the view matches whatever the list now holds.
        adapter.notifyDataSetChanged();
    }
}
