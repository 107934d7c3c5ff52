/*
 * Feeds a RecyclerView with pet event rows. It picks one of three row layouts from flags given at
 * construction, and adds a footer row at the end while a page is loading. Callers replace or
 * append the list with replaceData and addData, and signal paging through dataStartedLoading,
 * dataFinishedLoading and setMoreData, which the DataLoading methods report back. mLoading decides
 * both the item count and where the footer sits, so footer inserts and removals are posted through
 * a Handler using positions derived from it. A tap on a row goes from its holder to the
 * PetEventItemListener with that row's event and image view, whose transition name is the event
 * id.
 */
package com.norrelio.petevents;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.common.base.Preconditions;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.petevents.domain.model.PetEvent;
import com.norrelio.util.DbUtils;
import com.norrelio.util.GlideApp;

import java.util.HashMap;
import java.util.List;

public class PetEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataLoading {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. A new code needs a case in both places, or creation returns null.
     */
    private static final int TYPE_PETEVENT = 1;
    private static final int TYPE_PETEVENT_MAP = 2;
    private static final int TYPE_LOADING_MORE = 3;
    private static final int TYPE_PETEVENT_VERT = 4;
    static final int TYPE_HEADER = 0;

    /**
     * This is the very list passed to setList, because checkNotNull returns its argument, so
     * addData also grows the caller's list.
     */
    private List<PetEvent> mPetEvents;
    /**
     * Only stored and returned here; no code in this adapter calls it.
     */
    private OnItemClickListener listener;
    /**
     * Returns false for every position, so getItemViewType never yields TYPE_HEADER, whatever
     * activeHeader is.
     */
    private boolean isPositionHeader (int position) {
        return false;
    }
    /**
     * Passed to every PetEventsHolder at creation, so a later change to this field does not reach
     * holders that already exist.
     */
    private PetEventItemListener mItemListener;
    private boolean activeHeader;
    /**
     * True between dataStartedLoading and dataFinishedLoading; while it is true, getItemCount
     * includes one footer row.
     */
    private boolean mLoading = false;
    /**
     * Only affects whether the footer's progress bar is visible; it never adds or removes rows.
     */
    private boolean mMoreData = false;
    /**
     * Layout flags. When both isMap and isVert are true, getItemViewType picks the map layout
     * because its check comes first.
     */
    private boolean isMap;
    private boolean isVert;

    private Fragment mSliderFragment;

    /** Click listener for individual items */
    public interface PetEventItemListener {
        void onPetEventClick(PetEvent petEvent, ImageView sharedImageView);
    }

    /**
     * Both layout flags stay false, so rows use item_petevent, and no item listener is set, so taps
     * on rows do nothing.
     */
    public PetEventsAdapter(List<PetEvent> pets) {
        setList(pets);

    }

    /**
     * The flags are stored before setList, and they stay fixed for the adapter's life.
     */
    public PetEventsAdapter(List<PetEvent> pets, PetEventItemListener itemListener, boolean activeHeader, boolean isMap, boolean isVert) {
        this.activeHeader = activeHeader;
        this.isMap = isMap;
        this.isVert = isVert;
        setList(pets);
        mItemListener = itemListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return listener;
    }
    public interface OnItemClickListener {
        void onItemClick(PetEventsHolder item, int position);
    }

    /**
     * Checks run in order: positions inside the data get a row type chosen by the flags, and
     * anything past the data is the footer. For example, with 10 events and loading on, positions
     * 0 to 9 are rows and position 10 is TYPE_LOADING_MORE.
     */
    @Override public int getItemViewType(int position) {
        if (isPositionHeader(position) && activeHeader) return TYPE_HEADER;
        if (position < getDataItemCount() && getDataItemCount() > 0 && !isMap && !isVert) return TYPE_PETEVENT;
        if (position < getDataItemCount() && getDataItemCount() > 0 && isMap) return TYPE_PETEVENT_MAP;
        if (position < getDataItemCount() && getDataItemCount() > 0 && isVert) return TYPE_PETEVENT_VERT;

        return TYPE_LOADING_MORE;
    }

    /**
     * The map and vertical types reuse PetEventsHolder with different layouts, so each of those
     * layouts must contain the ids the holder looks up. An unknown type falls through and returns
     * null.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();

        switch (viewType) {
            case TYPE_PETEVENT:
                Log.d("TYPE_PETEVENT", "onCreateViewHolder: viewType: " + viewType);
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.item_petevent, parent, false);
                viewHolder = new PetEventsHolder(view, mItemListener);
                break;
            case TYPE_LOADING_MORE:
                Log.d("TYPE_LOADING_MORE", "onCreateViewHolder: viewType: " + viewType);
                view = LayoutInflater.from(context)
                        .inflate(R.layout.item_loading_footer, parent, false);
                viewHolder = new LoadingMoreHolder(view);
                break;
            case TYPE_PETEVENT_MAP:
                Log.d("TYPE_PETEVENT_MAP", "onCreateViewHolder: viewType: " + viewType);
                view = LayoutInflater.from(context)
                        .inflate(R.layout.item_petevent_map, parent, false);
                viewHolder = new PetEventsHolder(view, mItemListener);
                break;
            case TYPE_PETEVENT_VERT:
                Log.d("TYPE_PETEVENT_VERT", "onCreateViewHolder: viewType: " + viewType);
                view = LayoutInflater.from(context)
                        .inflate(R.layout.item_petevent_vert, parent, false);
                viewHolder = new PetEventsHolder(view, mItemListener);
                break;
            case TYPE_HEADER:
                Log.d("Crea Slider", "onCreateViewHolder: viewType: " + viewType);
                view = LayoutInflater.from(context).inflate(R.layout.slider, parent, false);
                viewHolder = new SliderViewHolder(view, this);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int idCualquiera;
        String texto;
        Log.d("position", "onBindViewHolder: Position:"+ position + " getDataItemCount():" + getDataItemCount());

        switch (getItemViewType(position)) {
            case TYPE_PETEVENT:
                PetEvent petEvent = mPetEvents.get(position);
                PetEventsHolder tvHolder = (PetEventsHolder) holder;
                 // Gives the image the event id as its transition name, so a detail screen can
                 // pair its image with this one.
                 ViewCompat.setTransitionName(tvHolder.imagePath, petEvent.getIdEvent().toString());
                Log.d("itemID en TyPeEvent", "onBindViewHolder: "+ petEvent.getIdEvent());
                tvHolder.notesPetEvent.setText(petEvent.getNotesPetEvent());
                texto = petEvent.getPetEventTypeIcon(true);
                // Looks up a drawable in the app package by the name getPetEventTypeIcon(true)
                // returns; getIdentifier yields 0 when no drawable has that name.
                idCualquiera = NorreLioApplication.getContext().getResources().getIdentifier(texto, "drawable", NorreLioApplication.getContext().getPackageName());
                tvHolder.petEventTypeName.setImageResource(idCualquiera);
                tvHolder.datePetEvent.setText(petEvent.getFormattedDatePetEvent());
                tvHolder.distance.setText(petEvent.getDistance());
                // The heart state comes from the local DbUtils favorites, not from the event,
                // while the count comes from the event.
                tvHolder.favHeart.setSelected(DbUtils.isFav(petEvent.getIdEvent()));
                tvHolder.countFav.setText(String.valueOf(petEvent.getCountFavPet()));

                // Load image
                GlideApp.with(holder.itemView.getContext())
                        .load(petEvent.getImagePathThumb())
                        .centerCrop()
                        .error(R.drawable.image_error)
                        .into(tvHolder.imagePath);
                tvHolder.idPet = petEvent.getIdPet();
                tvHolder.idEvent = petEvent.getIdEvent();
                break;

            // Binds the same fields as a plain row, but into the map layout's holder.
            case TYPE_PETEVENT_MAP:
                PetEvent petMap = mPetEvents.get(position);
                PetEventsHolder petMapHolder = (PetEventsHolder) holder;
                ViewCompat.setTransitionName(petMapHolder.imagePath, petMap.getIdEvent().toString());
                Log.d("TyPeEventMap", "onBindViewHolder: "+ petMap.getIdEvent());
                texto = petMap.getPetEventTypeIcon(true);
                idCualquiera = NorreLioApplication.getContext().getResources().getIdentifier(texto, "drawable", NorreLioApplication.getContext().getPackageName());

                petMapHolder.petEventTypeName.setImageResource(idCualquiera);
                petMapHolder.notesPetEvent.setText(petMap.getNotesPetEvent());
                petMapHolder.datePetEvent.setText(petMap.getFormattedDatePetEvent());
                petMapHolder.distance.setText(petMap.getDistance());
                petMapHolder.favHeart.setSelected(DbUtils.isFav(petMap.getIdEvent()));
                petMapHolder.countFav.setText(String.valueOf(petMap.getCountFavPet()));

                // Load image
                GlideApp.with(holder.itemView.getContext())
                        .load(petMap.getImagePathThumb())
                        .centerCrop()
                        .into(petMapHolder.imagePath);
                Log.d("TyPeEventMap", "onBindViewHolder: imagePath="+petMap.getImagePathThumb());

                break;
            case TYPE_LOADING_MORE:
                Log.d("Type_Loading_More", "onBindViewHolder: position " +position + " getDataItemCount():" + getDataItemCount());
                // A footer row is only created at positions past the data, so the cast to
                // LoadingMoreHolder holds.
                bindLoadingViewHolder((LoadingMoreHolder) holder, position);
                break;

            // Vertical layout, bound the same way as a plain row, including the error image and
            // the stored ids.
            case TYPE_PETEVENT_VERT:
                PetEvent petMapVert = mPetEvents.get(position);
                PetEventsHolder petMapVertHolder = (PetEventsHolder) holder;
                ViewCompat.setTransitionName(petMapVertHolder.imagePath, petMapVert.getIdEvent().toString());
                Log.d("itemID en TyPeEvent", "onBindViewHolder: "+ petMapVert.getIdEvent());
                texto = petMapVert.getPetEventTypeIcon(true);
                idCualquiera = NorreLioApplication.getContext().getResources().getIdentifier(texto, "drawable", NorreLioApplication.getContext().getPackageName());

                petMapVertHolder.petEventTypeName.setImageResource(idCualquiera);
                petMapVertHolder.notesPetEvent.setText(petMapVert.getNotesPetEvent());
                petMapVertHolder.datePetEvent.setText(petMapVert.getFormattedDatePetEvent());
                petMapVertHolder.distance.setText(petMapVert.getDistance());
                petMapVertHolder.favHeart.setSelected(DbUtils.isFav(petMapVert.getIdEvent()));
                petMapVertHolder.countFav.setText(String.valueOf(petMapVert.getCountFavPet()));

                // Load image
                GlideApp.with(holder.itemView.getContext())
                        .load(petMapVert.getImagePathThumb())
                        .centerCrop()
                        .error(R.drawable.image_error)
                        .into(petMapVertHolder.imagePath);
                petMapVertHolder.idPet = petMapVert.getIdPet();
                petMapVertHolder.idEvent = petMapVert.getIdEvent();
                break;
            // Nothing is bound here, because the slider content is built once in the holder's
            // constructor.
            case TYPE_HEADER:
                Log.d("VecesHeader", "onBindViewHolder: " +position + " getDataItemCount():" + getDataItemCount());
                SliderViewHolder sliderHolder = (SliderViewHolder) holder;

                break;
        }
    }

    /**
     * The bar shows only when all three conditions hold. For example, an empty list that is
     * loading puts the footer at position 0, so the bar stays invisible even with more data.
     */
    private void bindLoadingViewHolder(LoadingMoreHolder holder, int position) {

        int progressBarVisibility = (position > 0 && mLoading && mMoreData ?
                View.VISIBLE : View.INVISIBLE);
        holder.progress.setVisibility(progressBarVisibility);

        Log.d("TYPE_LOADING_MORE", "bindLoadingViewHolder: mLoading="+mLoading + " mMoreData=" + mMoreData);

          }

    /**
     * Swaps the whole list and redraws every row. Use it instead of addData when the earlier rows
     * are no longer valid.
     */
    public void replaceData(List<PetEvent> pets) {
        setList(pets);
        notifyDataSetChanged();
    }

    private void setList(List<PetEvent> pets) {
        mPetEvents = Preconditions.checkNotNull(pets);
    }

    /**
     * Appends the rows and notifies the list of the inserted range.
     */
    public void addData(List<PetEvent> pets) {
        // The start of the inserted range is the old size. For example, 10 existing rows plus 5
        // new ones give 15 - 5 = 10, with a count of 5. An empty list notifies a range of zero.
        mPetEvents.addAll(pets);
        notifyItemRangeInserted(mPetEvents.size() - pets.size(), pets.size());
    }

    /**
     * Plain, map and vertical rows all use this holder; idPet and idEvent are public so code
     * outside the adapter can read them.
     */
    public class PetEventsHolder extends RecyclerView.ViewHolder
            implements  View.OnClickListener {
        ImageView petEventTypeName;
        TextView notesPetEvent;
        TextView datePetEvent;
        ImageView imagePath;
        TextView distance;
        TextView countFav;
        ImageView favHeart;
        public int idPet;
        public int idEvent;

        /**
         * Copied from the adapter at creation and may be null, which makes taps do nothing.
         */
        private PetEventItemListener mItemListener;

        PetEventsHolder(View view, PetEventItemListener itemListener) {
            super(view);

            mItemListener = itemListener;
            petEventTypeName = (ImageView) view.findViewById(R.id.peteventtype_name);
            notesPetEvent = (TextView) view.findViewById(R.id.notespetevent);
            datePetEvent = (TextView) view.findViewById(R.id.datepetevent);
            imagePath = (ImageView) view.findViewById(R.id.imagepath);
            distance = (TextView) view.findViewById(R.id.distance);
            countFav = (TextView) view.findViewById(R.id.countFav);
            favHeart = (ImageView) view.findViewById(R.id.favHeart);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects rows inserted or removed since
            // binding. A row with no position (being removed) or an adapter with no listener
            // ignores the tap.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || mItemListener == null) {
                return;
            }
            // getItem belongs to the enclosing adapter, which is why this holder is an inner class
            // rather than a static one.
            PetEvent petEvent = getItem(position);
            mItemListener.onPetEventClick(petEvent, imagePath);
        }

    }

    /**
     * Static holder for the header slider. It keeps the adapter as padre but does not use it.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener{
        private SliderLayout mDemoSlider;
        private PetEventsAdapter padre;

        SliderViewHolder(View view, PetEventsAdapter padre) {
            super(view);

            this.padre = padre;

            mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);

            // Maps each slide caption to an image address. HashMap iteration order is not
            // insertion order, so slides may appear in any order.
            HashMap<String,String> url_maps = new HashMap<String, String>();
            url_maps.put("Purina", "http://irresistiblepets.net/wp-content/uploads/2011/02/purina_proplan.jpg");
            url_maps.put("Royal Canin", "http://www.foyel.com/archivos/2/8/1019_top_royalcanin_web.jpg");
            url_maps.put("Perdidos", "http://animalesperdidos.webcindario.com/2/PEPITO-BOLA-y-URI-3perros-PERDIDOS-Utrera-Sevilla.jpg");
            url_maps.put("No a la Pirotecnia", "http://www.renovarbigand.com.ar/wp-content/uploads/2013/12/No-pirotecnia.jpg");

            for(String name : url_maps.keySet()){
                TextSliderView textSliderView = new TextSliderView(view.getContext());
                // initialize a SliderLayout
                textSliderView
                        .description(name)
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // Each slide carries its caption under "extra", so a click handler could tell the
                // slides apart.
                textSliderView.getBundle()
                        .putString("extra",name);

                mDemoSlider.addSlider(textSliderView);
            }
            // The transition and indicator are set after all slides are added, and the holder
            // listens to page changes.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.addOnPageChangeListener(this);

        }

        /**
         * Slider click listener
         */
        @Override
        public void onSliderClick(BaseSliderView slider) {

        }

        /**
         * Slider Page Change Listener
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page changes are only logged.
            Log.d("Slider Demo", "Page Changed: " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }


    /**
     * Footer holder; its only job is to show or hide the progress bar.
     */
    private class LoadingMoreHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;

        LoadingMoreHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The guard keeps repeated start calls from inserting a second footer.
     */
    public void dataStartedLoading() {
        if (mLoading) {
            return;
        }
        Log.d("markers", "dataStartedLoading: mLoading se pone True");
        mLoading = true;
        // The insert is posted to the current thread's looper, so it runs after this call returns.
        // It reads the footer position at that later time, when mLoading is true.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemInserted(getLoadingMoreItemPosition());
            }
        });
    }

    public void dataFinishedLoading() {
        if (!mLoading) {
            return;
        }

        // Captured while mLoading is still true, because afterwards getLoadingMoreItemPosition
        // returns NO_POSITION. With 10 events loadingPos is 10.
        final int loadingPos = getLoadingMoreItemPosition();
        mLoading = false;
        // The removal is also posted, but it uses the position captured above rather than one
        // recomputed later.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemRemoved(loadingPos);
            }
        });
    }

    /**
     * @see DataLoading#isLoadingData()
     */
    @Override
    public boolean isLoadingData() {
        return mLoading;
    }

    /**
     * Sets whether there is more data to load when a user scrolls down to the bottom of a list of items.
     *
     * @param moreData Set to <code>true</code> when if there is more data to load in the backend.
     */
    public void setMoreData(boolean moreData) {
        this.mMoreData = moreData;
    }

    /**
     * @see DataLoading#isThereMoreData()
     */
    @Override
    public boolean isThereMoreData() {
        return mMoreData;
    }

    private int getLoadingMoreItemPosition() {
        Log.d("markers", "getLoadingMoreItemPosition: mLoading=" + mLoading);
        // The footer is the last row while loading (10 events give 10); otherwise NO_POSITION (-1).
        return mLoading ? getItemCount() - 1 : RecyclerView.NO_POSITION;
    }

    /**
     * Return the items in the adapter that are actually data items. Header or footer don't add to this count.
     *
     * @return number of data items in the adapter
     */
    public int getDataItemCount() {
        return mPetEvents.size();
    }


    @Override
    public int getItemCount() {
        // Data rows plus one footer while loading. For example, 10 events give 11 while loading
        // and 10 otherwise.
        return getDataItemCount() + (mLoading ? 1 : 0);
    }

    public PetEvent getItem(int position) {
        // Valid only for positions below getDataItemCount; the footer position has no event, and
        // List.get throws for it.
        return mPetEvents.get(position);
    }
}
