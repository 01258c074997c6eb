/*
 * Binds friend rows to a list in which each map holds the current user's id, the friend's id and
 * the friend's username; each row offers vibrate, flash and delete buttons. The vibrate and flash
 * buttons each post a control request naming both ids and a type through NetWorkHelper, then lock
 * that button for a ten-second countdown. The delete button opens a confirmation dialog. On
 * confirm, the dialog sends two relationship updates with the ids swapped, drops the row from the
 * shared list and refreshes the adapter.
 */
package com.example.user.wave.Adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.Helper.NetWorkHelper;
import com.example.user.wave.R;

import java.util.List;
import java.util.Map;

public class FriendsControlAdapter extends RecyclerView.Adapter<FriendsControlAdapter.ViewHolder> {
    private List<Map<String,Object>>list;
    private Context context;
    /**
     * Self-reference so the anonymous dialog callback can call notifyDataSetChanged on this
     * adapter.
     */
    private FriendsControlAdapter adapter;
    public FriendsControlAdapter(List<Map<String,Object>>list,Context context){
        this.list=list;
        this.context=context;
        adapter=this;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_username;
        private Button btn_virbate,btn_flash,btn_delete;
        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_username=(TextView)itemView.findViewById(R.id.textView_username);
            this.btn_virbate=(Button)itemView.findViewById(R.id.button_vibrate);
            this.btn_flash=(Button)itemView.findViewById(R.id.button_flash);
            this.btn_delete=(Button)itemView.findViewById(R.id.button_delete);
        }
    }

    @Override
    public FriendsControlAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_control,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every map must carry current_user_id, userid and username; if a key is missing, get
        // returns null and toString throws a NullPointerException.
        Map<String,Object>map=list.get(position);
        final String myid=map.get("current_user_id").toString();
        final String hisid=map.get("userid").toString();
        String usernmae=map.get("username").toString();
        holder.tv_username.setText(usernmae);
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound position is captured here and used later as the index removed from the
                // list once deletion is confirmed.
                showDeleteDialog(myid,hisid,position);
            }
        });
        holder.btn_virbate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="https://203.0.113.10/LendMeASeat/snore_server/controlOthersPhone";
                // Only the type value differs from the flash request below, which sends splash
                // instead of virbate.
                String para="myid="+myid+"&hisid="+hisid+"&type=virbate";
                // A null handler is passed here, unlike ReceiverAdapter, which passes its Handler
                // and a message code.
                NetWorkHelper helper=new NetWorkHelper(url,para,null);
                helper.doIt();
                // The label passed in is what the button shows again when the cooldown ends.
                setBtn(holder.btn_virbate,"震动");
            }
        });
        holder.btn_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="https://203.0.113.10/LendMeASeat/snore_server/controlOthersPhone";
                String para="myid="+myid+"&hisid="+hisid+"&type=splash";
                NetWorkHelper helper=new NetWorkHelper(url,para,null);
                helper.doIt();
                setBtn(holder.btn_flash,"灯光");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * A CountDownTimer with a 10000 ms span and 1000 ms interval rewrites the label each tick as
     * the whole seconds left, truncated by integer division. For example, 9400 ms left shows (9s).
     * onFinish restores btnTXT and makes the button clickable again.
     */
    private void setBtn(final Button btn,final String btnTXT){
        btn.setClickable(false);
        new CountDownTimer(10000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                btn.setText("("+(millisUntilFinished/1000)+"s)");
            }

            @Override
            public void onFinish() {
                btn.setText(btnTXT);
                btn.setClickable(true);
            }
        }.start();
    }
    private void showDeleteDialog(final String myid, final String hisid, final int index){
        new MaterialDialog.Builder(context)
                .title("确定要删除该好友吗？")
                .content("同时会在对方好友列表中删除您")
                .positiveText("删除")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The first request sends myid and hisid in that order; the second swaps
                        // them so the update is also made from the friend's side.
                        String url_1="https://203.0.113.10/LendMeASeat/snore_server/updateRelationshipInfo";
                        String para_1="myid="+myid+"&hisid="+hisid+"&flag=false";
                        NetWorkHelper helper=new NetWorkHelper(url_1,para_1,null);
                        helper.doIt();
                        String url_2="https://203.0.113.10/LendMeASeat/snore_server/updateRelationshipInfo";
                        String para_2="myid="+hisid+"&hisid="+myid+"&flag=false";
                        NetWorkHelper helper_2=new NetWorkHelper(url_2,para_2,null);
                        helper_2.doIt();
                        // The list is the same object the caller passed in, so the caller's list
                        // shrinks too; every row is then rebound.
                        list.remove(index);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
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

}
