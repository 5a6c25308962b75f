/*
 * Shows survey questions in a list, one row per QuestClass, each row with an id, the question text
 * and up to six answer buttons. getView inflates a row once, caches its views and the first
 * button's original look in a ViewHolder kept as the row's tag, and attaches six click listeners
 * that stay with the row through recycling. Each bind first resets all six buttons to that
 * original look, then shows as many buttons as the item's answer count and labels them. A tap
 * turns the button blue, sends the row's id, question and button label inside the app as a
 * "custom-message" intent, and disables that button.
 */
package com.ht507.sertracenencuestas.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ht507.sertracenencuestas.R;
import com.ht507.sertracenencuestas.classes.QuestClass;

import java.util.ArrayList;

public class QuestAdapter extends ArrayAdapter<QuestClass> {

    /**
     * The context is cast to Activity to get a layout inflater, so the adapter must be built with
     * an Activity, not an application context, or getView throws ClassCastException on the first
     * row it inflates.
     */
    private Context context;
    private int layoutResourceId;
    /**
     * The constructor replaces this empty list with the caller's list, the same one handed to
     * ArrayAdapter, so the positions the base class hands to getView index into this list.
     */
    private ArrayList<QuestClass> data = new ArrayList<>();

    public QuestAdapter(Context context, int layoutResourceId, ArrayList<QuestClass> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Declared final so the anonymous listeners can capture it; each listener then works on
        // this row's holder for the row's whole life, whichever question the row later shows.
        final ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row to it; the list view adds the returned row itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.mTvQID = row.findViewById(R.id.tvQID);
            holder.mTvQuest = row.findViewById(R.id.tvQuest);
            holder.mBt1 = row.findViewById(R.id.bt1);
            holder.mBt2 = row.findViewById(R.id.bt2);
            holder.mBt3 = row.findViewById(R.id.bt3);
            holder.mBt4 = row.findViewById(R.id.bt4);
            holder.mBt5 = row.findViewById(R.id.bt5);
            holder.mBt6 = row.findViewById(R.id.bt6);
            // Captures the first button's unpressed background as a constant state, together with
            // its text colors, before any tap can change them. The reset loop builds a new
            // drawable from this state for each button on every bind, so the six buttons never
            // share one drawable instance, and all six get the first button's original look.
            holder.mBackground = holder.mBt1.getBackground().getConstantState();
            holder.mTextColors = holder.mBt1.getTextColors();

                // Listeners are attached only when the row is first inflated. They read the id and
                // question from the holder's views at tap time, so a recycled row reports the
                // question it currently shows.
                // Marks the tapped button and sends its label as the answer. It then disables the
                // button so the same button cannot send twice. The other buttons in the row stay
                // enabled. Buttons 2 to 6 repeat this with their own label.
                holder.mBt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getDrawable returns a new drawable on each tap, and it replaces the
                        // button's background until the row is rebound and the reset loop restores
                        // the captured look.
                        holder.mBt1.setBackground(ContextCompat.getDrawable(context,R.drawable.button_blue));
                        holder.mBt1.setTextColor(Color.WHITE);
                        String questid = holder.mTvQID.getText().toString();
                        String quest = holder.mTvQuest.getText().toString();
                        String reason = holder.mBt1.getText().toString();
                        // Receivers must register for this exact action string and read the extras
                        // under the keys questid, quest and reason; LocalBroadcastManager delivers
                        // only to receivers inside this app's process.
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("questid",questid);
                        intent.putExtra("quest",quest);
                        intent.putExtra("reason",reason);
                        // The broadcast is queued and delivered later on the main thread, so the
                        // blue look and the disabling below are already applied when any receiver
                        // runs.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        // The disabled state is not stored in the item: once the row is rebound,
                        // for example after scrolling away and back, the reset loop enables the
                        // button again and it can send another broadcast for the same question.
                        holder.mBt1.setEnabled(false);
                    }
                });

                holder.mBt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mBt2.setBackground(ContextCompat.getDrawable(context,R.drawable.button_blue));
                        holder.mBt2.setTextColor(Color.WHITE);
                        String questid = holder.mTvQID.getText().toString();
                        String quest = holder.mTvQuest.getText().toString();
                        String reason = holder.mBt2.getText().toString();
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("questid",questid);
                        intent.putExtra("quest",quest);
                        intent.putExtra("reason",reason);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        holder.mBt2.setEnabled(false);
                    }
                });

                holder.mBt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mBt3.setBackground(ContextCompat.getDrawable(context,R.drawable.button_blue));
                        holder.mBt3.setTextColor(Color.WHITE);
                        String questid = holder.mTvQID.getText().toString();
                        String quest = holder.mTvQuest.getText().toString();
                        String reason = holder.mBt3.getText().toString();
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("questid",questid);
                        intent.putExtra("quest",quest);
                        intent.putExtra("reason",reason);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        holder.mBt3.setEnabled(false);
                    }
                });

                holder.mBt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mBt4.setBackground(ContextCompat.getDrawable(context,R.drawable.button_blue));
                        holder.mBt4.setTextColor(Color.WHITE);
                        String questid = holder.mTvQID.getText().toString();
                        String quest = holder.mTvQuest.getText().toString();
                        String reason = holder.mBt4.getText().toString();
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("questid",questid);
                        intent.putExtra("quest",quest);
                        intent.putExtra("reason",reason);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        holder.mBt4.setEnabled(false);
                    }
                });

                holder.mBt5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mBt5.setBackground(ContextCompat.getDrawable(context,R.drawable.button_blue));
                        holder.mBt5.setTextColor(Color.WHITE);
                        String questid = holder.mTvQID.getText().toString();
                        String quest = holder.mTvQuest.getText().toString();
                        String reason = holder.mBt5.getText().toString();
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("questid",questid);
                        intent.putExtra("quest",quest);
                        intent.putExtra("reason",reason);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        holder.mBt5.setEnabled(false);
                    }
                });

                holder.mBt6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mBt6.setBackground(ContextCompat.getDrawable(context,R.drawable.button_blue));
                        holder.mBt6.setTextColor(Color.WHITE);
                        String questid = holder.mTvQID.getText().toString();
                        String quest = holder.mTvQuest.getText().toString();
                        String reason = holder.mBt6.getText().toString();
                        Intent intent = new Intent("custom-message");
                        intent.putExtra("questid",questid);
                        intent.putExtra("quest",quest);
                        intent.putExtra("reason",reason);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        holder.mBt6.setEnabled(false);
                    }
                });

            // The holder is stored only on first inflation, and the else branch relies on every
            // convertView passed back having come from this getView with that tag.
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }

        // A recycled row may come from an answered question: its buttons start unanswered again.
        for (Button bt : new Button[] {holder.mBt1, holder.mBt2, holder.mBt3, holder.mBt4, holder.mBt5, holder.mBt6}) {
            // The reset runs before the labels and visibility are set, so a bind never shows the
            // blue, disabled state left by another question; on a row inflated just now it only
            // reapplies the look captured moments before.
            bt.setEnabled(true);
            bt.setBackground(holder.mBackground.newDrawable());
            bt.setTextColor(holder.mTextColors);
        }

        // The item is looked up in the shared list by position on every bind; nothing from it is
        // cached in the holder.
        QuestClass item = data.get(position);
        // A null questId makes toString throw NullPointerException here.
        holder.mTvQID.setText(item.getQuestId().toString());
        holder.mTvQuest.setText(item.getQuest());
        // The answer count is stored as text and parsed here; null or non-numeric text makes
        // Integer.valueOf throw NumberFormatException, and the row is not bound. For example "3"
        // gives 3, which takes the third branch: buttons 1 to 3 show sbt1 to sbt3 and buttons 4 to
        // 6 are hidden.
        Integer iButs = Integer.valueOf(item.getAnswers());
        // Hidden buttons use INVISIBLE rather than GONE, so they keep their space and the visible
        // buttons stay in the same place whatever the count. A hidden button keeps its old label,
        // which is never seen. A count outside 1 to 6 matches no branch, so visibility and labels
        // stay as the layout or the question this row showed before left them.
        if(iButs.equals(1)){
            holder.mBt1.setVisibility(View.VISIBLE);
            holder.mBt1.setText(item.getSbt1());
            holder.mBt2.setVisibility(View.INVISIBLE);
            holder.mBt3.setVisibility(View.INVISIBLE);
            holder.mBt4.setVisibility(View.INVISIBLE);
            holder.mBt5.setVisibility(View.INVISIBLE);
            holder.mBt6.setVisibility(View.INVISIBLE);

        }else if(iButs.equals(2)){
            holder.mBt1.setVisibility(View.VISIBLE);
            holder.mBt1.setText(item.getSbt1());
            holder.mBt2.setVisibility(View.VISIBLE);
            holder.mBt2.setText(item.getSbt2());

            holder.mBt3.setVisibility(View.INVISIBLE);
            holder.mBt4.setVisibility(View.INVISIBLE);
            holder.mBt5.setVisibility(View.INVISIBLE);
            holder.mBt6.setVisibility(View.INVISIBLE);

        }else if(iButs.equals(3)){

                holder.mBt1.setVisibility(View.VISIBLE);
                holder.mBt1.setText(item.getSbt1());
                holder.mBt2.setVisibility(View.VISIBLE);
                holder.mBt2.setText(item.getSbt2());
                holder.mBt3.setVisibility(View.VISIBLE);
                holder.mBt3.setText(item.getSbt3());
                holder.mBt4.setVisibility(View.INVISIBLE);
                holder.mBt5.setVisibility(View.INVISIBLE);
                holder.mBt6.setVisibility(View.INVISIBLE);

        }else if(iButs.equals(4)){

            holder.mBt1.setVisibility(View.VISIBLE);
            holder.mBt1.setText(item.getSbt1());
            holder.mBt2.setVisibility(View.VISIBLE);
            holder.mBt2.setText(item.getSbt2());
            holder.mBt3.setVisibility(View.VISIBLE);
            holder.mBt3.setText(item.getSbt3());
            holder.mBt4.setVisibility(View.VISIBLE);
            holder.mBt4.setText(item.getSbt4());
            holder.mBt5.setVisibility(View.INVISIBLE);
            holder.mBt6.setVisibility(View.INVISIBLE);

        }else if(iButs.equals(5)){

                holder.mBt1.setVisibility(View.VISIBLE);
                holder.mBt1.setText(item.getSbt1());
                holder.mBt2.setVisibility(View.VISIBLE);
                holder.mBt2.setText(item.getSbt2());
                holder.mBt3.setVisibility(View.VISIBLE);
                holder.mBt3.setText(item.getSbt3());
                holder.mBt4.setVisibility(View.VISIBLE);
                holder.mBt4.setText(item.getSbt4());
                holder.mBt5.setVisibility(View.VISIBLE);
                holder.mBt5.setText(item.getSbt5());
                holder.mBt6.setVisibility(View.INVISIBLE);

        }else if(iButs.equals(6)){
            holder.mBt1.setVisibility(View.VISIBLE);
            holder.mBt1.setText(item.getSbt1());
            holder.mBt2.setVisibility(View.VISIBLE);
            holder.mBt2.setText(item.getSbt2());
            holder.mBt3.setVisibility(View.VISIBLE);
            holder.mBt3.setText(item.getSbt3());
            holder.mBt4.setVisibility(View.VISIBLE);
            holder.mBt4.setText(item.getSbt4());
            holder.mBt5.setVisibility(View.VISIBLE);
            holder.mBt5.setText(item.getSbt5());
            holder.mBt6.setVisibility(View.VISIBLE);
            holder.mBt6.setText(item.getSbt6());
        }

        return row;
    }

    /**
     * Caches the row's views so a recycled row skips findViewById, and the buttons' first look
     * so a recycled row can give it back.
     */
    static class ViewHolder {
        TextView mTvQID;
        TextView mTvQuest;
        Button mBt1;
        Button mBt2;
        Button mBt3;
        Button mBt4;
        Button mBt5;
        Button mBt6;
        /**
         * Read by the reset loop, which calls newDrawable on it once for each button on every
         * bind.
         */
        Drawable.ConstantState mBackground;
        /**
         * Taken from button 1 and applied to all six, so every button returns to button 1's
         * original text colors, not its own.
         */
        ColorStateList mTextColors;
    }
}
