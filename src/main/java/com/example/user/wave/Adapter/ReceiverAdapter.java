/*
 * Shows incoming friend requests, each map giving myid, hisid, operate_time and ifconfirm. Rows
 * whose ifconfirm is the string "true" get a non-clickable confirmed label. Other rows get an
 * orange accept button. Pressing it posts an updateRelationshipInfo request with flag=true through
 * NetWorkHelper, using the Handler supplied to the constructor and message code 1, and marks the
 * button confirmed at once without waiting for a reply.
 */
package com.example.user.wave.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.user.wave.Helper.NetWorkHelper;
import com.example.user.wave.R;

import java.util.List;
import java.util.Map;

public class ReceiverAdapter extends RecyclerView.Adapter<ReceiverAdapter.ViewHolder> {
    private List<Map<String,Object>>list;
    private Context context;
    private Handler handler;
    public ReceiverAdapter(List<Map<String,Object>>list, Context context, Handler handler){
        this.list=list;
        this.context=context;
        this.handler=handler;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_time,tv_username;
        private Button btn_action_status;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_time=(TextView)itemView.findViewById(R.id.textView_time);
            tv_username=(TextView)itemView.findViewById(R.id.textView_username);
            btn_action_status=(Button)itemView.findViewById(R.id.button_action_status);
        }
    }
    @Override
    public ReceiverAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Map<String,Object>map=list.get(position);
        final String myid=map.get("myid").toString();
        final String hisid=map.get("hisid").toString();
        holder.tv_time.setText(map.get("operate_time").toString());
        // The username field shows the myid value, not a name.
        holder.tv_username.setText(map.get("myid").toString());
        // Only a String "true" matches; a Boolean true stored in the map falls through to the
        // accept branch, because String.equals returns false for non-String arguments.
        if ("true".equals(map.get("ifconfirm"))){
            holder.btn_action_status.setClickable(false);
            holder.btn_action_status.setText("已添加");
        }else {
            holder.btn_action_status.setTextColor(Color.parseColor("#ff9800"));
            holder.btn_action_status.setText("通过");
            holder.btn_action_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击通过添加好友
                    String url="https://203.0.113.10/LendMeASeat/snore_server/updateRelationshipInfo";
                    String para="myid="+myid+"&hisid="+hisid+"&flag=true";
                    NetWorkHelper helper=new NetWorkHelper(url,para,handler);
                    // Code 1 is set on the helper together with the Handler from the constructor.
                    helper.setMsg_what(1);
                    helper.doIt();
                    // The button switches to the confirmed state locally right after sending,
                    // before any reply arrives.
                    holder.btn_action_status.setClickable(false);
                    holder.btn_action_status.setText("已添加");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
