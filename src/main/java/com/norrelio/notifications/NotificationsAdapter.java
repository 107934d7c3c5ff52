/*
 * Shows a list of notifications in a RecyclerView and forwards taps on a row to a
 * NotiItemListener. The list is replaced wholesale through replaceData, which redraws every row.
 * onBindViewHolder builds each row's title and text from string arrays indexed by notification
 * type, colors the row by read state and loads its image as a circle with Glide. It reports no
 * loading and no further data, so the whole set is always the current list.
 */
package com.norrelio.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.common.base.Preconditions;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.petevents.DataLoading;
import com.norrelio.util.DateUtils;
import com.norrelio.util.GlideApp;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataLoading {

    /**
     * Never null after construction, because setList rejects null.
     */
    private List<Notifications> mListaNoti;

    /**
     * Passed to each NotiHolder when it is created, and that holder calls it on a tap.
     */
    private NotiItemListener mItemListener;

    private Context mContext;

    private int cantNoti;

    /* Inicializa de las listas y el listener*/
    NotificationsAdapter(List<Notifications> notifications, Context context,
                             NotiItemListener itemListener) {
        mContext = context;
        setList(notifications);
        mItemListener = itemListener;
    }

    /**
     * Swaps the whole list and calls notifyDataSetChanged, so every visible row is rebound rather
     * than animated item by item.
     */
    void replaceData(final List<Notifications> notifications) {
            setList(notifications);
            Log.d("NOTIFYHPH", "replaceData: despues de setlist del adapter");
            notifyDataSetChanged();
    }

    /** Si no hay lista lanzo error */
    private void setList(List<Notifications> notifications) {
        // Stores the caller's list reference itself, so later changes to that list show on the
        // next rebind.
        mListaNoti = Preconditions.checkNotNull(notifications);
        Log.d("NOTIFYHPH", "setList: Listanoti size="+mListaNoti.size());
    }

    /**
     * Genera la vista del item, aun no está bindeada, solo pintada
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.notifications_item, parent, false);

        return new NotiHolder(view, mItemListener);

    }

    /**
     * Bindea el item con los datos y se pinta por el Recycler View
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Notifications noti = mListaNoti.get(position);
        NotiHolder holder = (NotiHolder ) viewHolder;
        Log.d("NOTIFYHPH", "onBindViewHolder: noti.id+Image="+noti.get_id()+" "+noti.getImageNoti());

        final ImageView imageViewPath = holder.notiImagePath;
        // tipoNoti indexes noti_types_str directly, so a type beyond the array throws
        // ArrayIndexOutOfBoundsException.
        String name = NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_str)[noti.getTipoNoti()];
        String text_data;
        if(noti.getPetEvent()!=null)
        {
            // With cant above 1, the plural template also gets cant - 1 as its fourth argument;
            // for example, cant 4 passes 3. Otherwise the singular template gets only animal,
            // breed and event type.
            if (noti.getCant() > 1) {
                text_data = String.format(NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_text_plural)[noti.getTipoNoti()],
                                        noti.getPetEvent().getAnimalStr(), noti.getPetEvent().getBreedName(), noti.getPetEvent().getPetEventTypeName(), noti.getCant()-1);
            }
            else {
                text_data = String.format(NorreLioApplication.getContext().getResources().getStringArray(R.array.noti_types_text_singular)[noti.getTipoNoti()],
                                        noti.getPetEvent().getAnimalStr(), noti.getPetEvent().getBreedName(), noti.getPetEvent().getPetEventTypeName());
            }
        }
        else
        {
            // Without a linked event, the text is a fixed string, while the type still sets the
            // title.
            text_data = NorreLioApplication.getContext().getResources().getString(R.string.noti_txt_when_null);
        }
        holder.text_data.setText(text_data);
        holder.idNoti.setText(name);
        holder.notiDate.setText(DateUtils.getDateDiff(noti.getFechaNoti()));

        // getLeida is unboxed here, so a notification must carry a non-null read flag. A value of
        // 1 shows the read color; any other value shows the unread one.
        if(noti.getLeida()==1)
            holder.itemView.setBackgroundColor(NorreLioApplication.getContext().getResources().getColor(R.color.notiLeida)); // leida
        else
            holder.itemView.setBackgroundColor(NorreLioApplication.getContext().getResources().getColor(R.color.notiNoLeida)); // no leida

        // Imagen de la notificación recortada en círculo
        GlideApp.with(holder.itemView.getContext())
                .asBitmap()
                .load(noti.getImageNoti())
                .centerCrop()
                .into(new BitmapImageViewTarget(imageViewPath) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Uses the adapter's context for resources and wraps the loaded bitmap so
                        // the image view shows it clipped to a circle.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageViewPath.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public long getItemId(int position) {
        // Unboxes _id, so each listed notification needs a non-null id.
        return mListaNoti.get(position).get_id();
    }

    @Override
    public int getItemCount() {
        return mListaNoti.size();
    }

    /**
     * Always false, together with isThereMoreData: the adapter holds the full list with no paging.
     */
    @Override
    public boolean isLoadingData() {
        return false;
    }

    @Override
    public boolean isThereMoreData() {
        return false;
    }

    /**
     * Listener de clicks en las notificaciones.
     */
    public interface NotiItemListener {
        void onNotiClick(Notifications clickedNoti);
    }

    // Sirve para coger el objeto completo
    public Notifications getItem(int position) {
        return mListaNoti.get(position);
    }

    /**
     * An inner, non-static class, so onClick can call the adapter's getItem for the current
     * position.
     */
    public class NotiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private NotiItemListener mItemListener;
        //Mapeo de views del item
        TextView text_data;
        TextView idNoti;
        ImageView notiImagePath;
        TextView notiDate;

        NotiHolder(View itemView, NotiItemListener listener) {
            super(itemView);
            // Keeps its own reference to the listener given by onCreateViewHolder.
            mItemListener = listener;

            text_data = (TextView) itemView.findViewById(R.id.text_data);
            idNoti = (TextView) itemView.findViewById(R.id.idNoti);
            notiImagePath = itemView.findViewById(R.id.notiImagePath);
            notiDate = itemView.findViewById(R.id.notiDate);
            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);

        }

        // Del RecyclerView.View.onClickListener al item
        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) is returned while a data change is waiting for layout; getItem
            // needs a valid index, so such a tap is let go.
            int position = this.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Notifications itemNoti = getItem(position);
                // Hands the listener the notification object from the current list, not a copy.
                mItemListener.onNotiClick(itemNoti);
            }
        }
    }
}
