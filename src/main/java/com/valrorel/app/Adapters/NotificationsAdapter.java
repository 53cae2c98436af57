/*
 * Binds each Notification to a row inflated from notification_row: title, text and creation time
 * as given, a picture cropped to a circle by Picasso when one is set, and a background chosen by
 * whether the notification was dismissed. The list is held by reference, so a caller changes it
 * and then notifies the adapter. Each row's click listener checks otherUserId and, when it is
 * present, opens OtherProfileActivity with the notification's title and picture as the profile's
 * name and image.
 */
package com.valrorel.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valrorel.app.Helpers.CircleTransform;
import com.valrorel.app.Objects.Notification;
import com.valrorel.app.Profile.OtherProfileActivity;
import com.valrorel.app.R;

import java.util.List;

/**
 * Rows of NotificationsList. Unread notifications (empty dismissedAt) get their own background; a
 * tap on one about another user opens that user's profile.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    Context context;
    List<Notification> notifications;

    public NotificationsAdapter(Context context, List<Notification> notifications, RecyclerView recyclerView) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Notification notification = notifications.get(position);

        holder.title.setText(notification.getTitle());
        holder.text.setText(notification.getText());
        holder.date.setText(notification.getCreatedAt());
        // An empty dismissedAt string means unread: dismissedAt "" gives R.color.unread, and any
        // other value gives R.color.white.
        holder.itemView.setBackgroundResource(notification.getDismissedAt().equals("") ? R.color.unread : R.color.white);
        // Picasso is asked to load only when the picture string is non-null and non-empty.
        if (notification.getPicture() != null && notification.getPicture().length() > 0) {
            Picasso.with(context).load(notification.getPicture()).transform(new CircleTransform()).into(holder.image);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifications without another user can still be tapped but open nothing.
                if (notification.getOtherUserId() != null) {
                    Intent intent = new Intent(context, OtherProfileActivity.class);
                    intent.putExtra("name", notification.getTitle());
                    intent.putExtra("image", notification.getPicture());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding never calls findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, text, date;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.notification_image);
            title = itemView.findViewById(R.id.notification_title);
            text = itemView.findViewById(R.id.notification_text);
            date = itemView.findViewById(R.id.notification_date);
        }
    }
}
