/*
 * Feeds a RecyclerView with a list of pets, a header image slider when the list is empty and the
 * header is enabled, and a trailing footer row while more data loads. getItemViewType picks each
 * row's type by comparing the position with the pet count, and getItemCount adds one slot while
 * the loading flag is set. dataStartedLoading and dataFinishedLoading toggle that flag and post
 * the matching insert or remove notice, while setMoreData decides whether the footer's progress
 * bar is visible. Pet rows show a circular thumbnail, name, breed and a colored status button that
 * opens an event screen. Inside the pet-selection screen, pets whose status is neither
 * STATUS_WITHME nor STATUS_JOINED are dropped from the shared list as they are bound.
 */
package com.norrelio.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.common.base.Preconditions;
import com.norrelio.R;
import com.norrelio.SelectPetEventTypeActivity;
import com.norrelio.application.NorreLioApplication;
import com.norrelio.petevents.AddPetEventActivity;
import com.norrelio.petevents.DataLoading;
import com.norrelio.users.domain.Pet;
import com.norrelio.util.GlideApp;

import java.util.HashMap;
import java.util.List;

public class PetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataLoading {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; TYPE_HEADER appears only when activeHeader is set and there are no pets.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PET = 1;
    private static final int TYPE_LOADING_MORE = 2;
    /**
     * This is the caller's list itself, not a copy: setList keeps the reference, and addData and
     * the removal in onBindViewHolder change it in place.
     */
    private List<Pet> mPets;
    /**
     * Must be an Activity when pet rows are created or bound, since both steps cast it to read the
     * local class name; it also starts the event activities.
     */
    private Context contexto;
    private PetItemListener mItemListener;
    private OnItemClickListener listener;
    private boolean firstTime = true;
    /**
     * True while the footer row is counted in getItemCount; changed only through
     * dataStartedLoading and dataFinishedLoading.
     */
    private boolean mLoading = false;

    /**
     * Set by setMoreData; the footer's progress bar is shown only when this and mLoading are both
     * true.
     */
    private boolean mMoreData = false;
    private boolean activeHeader;

    /**
     * Supplies the context needed for pet rows, the row click listener and whether an empty list
     * shows the header slider.
     */
    public PetsAdapter(Context contexto, List<Pet> pets, PetItemListener itemListener, boolean activeHeader) {
        this.activeHeader = activeHeader;
        this.contexto = contexto;
        setList(pets);
        mItemListener = itemListener;
    }
    /**
     * Sets only the list; contexto and mItemListener stay null and activeHeader stays false.
     */
    public PetsAdapter(List<Pet> pets) {
        setList(pets);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position) && activeHeader)
            return TYPE_HEADER;
        if (position < getDataItemCount() && getDataItemCount() > 0)
            return TYPE_PET;
        return TYPE_LOADING_MORE;
    }

    private boolean isPositionHeader(int position) {
        // A header needs an empty list; once any pet exists, position 0 is always a pet row.
        return position == 0 && getDataItemCount() == 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Get the RecyclerView item layout
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                Log.d("Crea Slider", "onCreateViewHolder: viewType: " + viewType);
                view = inflater.inflate(R.layout.slider, viewGroup, false);
                viewHolder = new SliderViewHolder(view, this);
                break;
            case TYPE_LOADING_MORE:
                Log.d("TYPE_LOADING_MORE", "onCreateViewHolder: viewType: " + viewType);
                view = inflater.inflate(R.layout.item_loading_footer, viewGroup, false);
                viewHolder = new LoadingMoreHolder(view);
                break;
            case TYPE_PET:
                Log.d("TYPE_PET", "onCreateViewHolder: viewType: " + viewType);
                view = inflater.inflate(R.layout.pet_item, viewGroup, false);
                // The status button is hidden in the pet-selection screen, recognised by the
                // suffix of the hosting activity's class name.
                if (((Activity) contexto).getLocalClassName().endsWith("SelectPetActivity"))
                    view.findViewById(R.id.imageStatus).setVisibility(View.GONE);
                else
                    view.findViewById(R.id.imageStatus).setVisibility(View.VISIBLE);

                viewHolder = new PetsHolder(view, mItemListener);
                break;
            default:
                break;
        }
        // Stays null for a view type not handled by the switch.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.d("position", "onBindViewHolder: Position:" + position + " getDataItemCount():" + getDataItemCount());
        // Determine the view type for the current position
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_HEADER:
                Log.d("VecesHeader", "onBindViewHolder: " + position + " getDataItemCount():" + getDataItemCount());
                SliderViewHolder vh = (SliderViewHolder) viewHolder;
                firstTime = false;
                break;
            case TYPE_LOADING_MORE:
                Log.d("Type_Loading_More", "onBindViewHolder: position " + position + " getDataItemCount():" + getDataItemCount());
                bindLoadingViewHolder((LoadingMoreHolder) viewHolder, position);
                break;
            case TYPE_PET:
                final PetsHolder petsHolder = (PetsHolder) viewHolder;
                // Retrieve the pet with the requested position.
                final Pet pet = getItem(petsHolder.getAdapterPosition());
                // In the selection screen only STATUS_WITHME and STATUS_JOINED pets are kept;
                // every other pet is removed from the list.
                if (((Activity) contexto).getLocalClassName().endsWith("SelectPetActivity") &&
                        pet.getIdPetStatus() != NorreLioApplication.STATUS_WITHME && pet.getIdPetStatus() != NorreLioApplication.STATUS_JOINED) {
                    Log.d("PROFILE", "onBindViewHolder: Entró a borrar pet. Size=" + mPets.size());
                    Log.d("PROFILE", "onBindViewHolder: " + pet.getIdPet());
                    Log.d("PROFILE", "onBindViewHolder: idPetStatus=" + pet.getIdPetStatus());
                    // posting in the handler
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("PROFILE", "run: borra position=" + petsHolder.getAdapterPosition());
                            // Skips the work when the holder no longer has a position, which shows
                            // as a negative value.
                            if (petsHolder.getAdapterPosition() >= 0) {
                                // Kept, since the notices below leave the holder at NO_POSITION.
                                int removed = petsHolder.getAdapterPosition();
                                mPets.remove(petsHolder.getAdapterPosition());
                                // Removing the first row refreshes everything; otherwise only that
                                // row is removed, and in both cases the rows after it are rebound.
                                if (petsHolder.getAdapterPosition() == 0)
                                    notifyDataSetChanged();
                                else
                                    notifyItemRemoved(petsHolder.getAdapterPosition());
                                // Example: 5 pets, removing index 2 leaves 4, so positions 2 and 3
                                // are rebound (4 - 2 = 2 rows).
                                notifyItemRangeChanged(removed, mPets.size() - removed);
                            }
                        }
                    });
                } else {
                    Log.d("PROFILE", "onBindViewHolder TypePet: position=" +  position);
                    Log.d("PROFILE", "onBindViewHolder TypePet: idPet=" + pet.getIdPet());
                    Log.d("PROFILE", "onBindViewHolder TypePet: namePet=" + pet.getNamePet());
                    Log.d("PROFILE", "onBindViewHolder TypePet: idBreed=" + pet.getIdBreed());
                    Log.d("PROFILE", "onBindViewHolder TypePet: idAnimal=" + pet.getIdAnimal());
                    Log.d("PROFILE", "onBindViewHolder TypePet: imagePath=" + pet.getImagePath());
                    Log.d("PROFILE", "onBindViewHolder TypePet: idPetStatus=" + pet.getIdPetStatus());
                    Log.d("PROFILE", "onBindViewHolder TypePet: idPetEventType=" + pet.getPetEventType());
                    final ImageView imageViewPath = petsHolder.imagePath;
                    final Button imageStatus = petsHolder.imageStatus;

                    // we set the color to the circle for the eventtype
                    GradientDrawable drawable = (GradientDrawable) imageStatus.getBackground().getCurrent();
                    drawable.setColor(NorreLioApplication.hashColorByEventType.get(pet.getPetEventType()));

                    // we set the pet status to the imageStatus
                    imageStatus.setText(NorreLioApplication.hashPetStatus.get(pet.getIdPetStatus()));
                    // Pets with no event type go to choosing a type first; the others open the
                    // event editor with update set to true and their current type and status.
                    imageStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pet.getPetEventType() == NorreLioApplication.TYPE_NOTYPE) {
                                Intent intent = new Intent(contexto, SelectPetEventTypeActivity.class);
                                intent.putExtra("idPet", pet.getIdPet());
                                intent.putExtra("idAnimal", pet.getIdAnimal());
                                contexto.startActivity(intent);
                            } else {
                                Intent intent = new Intent(contexto, AddPetEventActivity.class);
                                intent.putExtra("idPet", pet.getIdPet());
                                intent.putExtra("idEventType", pet.getPetEventType());
                                intent.putExtra("idAnimal", pet.getIdAnimal());
                                intent.putExtra("idPetStatus", pet.getIdPetStatus());
                                intent.putExtra("update", true);
                                contexto.startActivity(intent);
                            }
                        }
                    });
                    petsHolder.namePet.setText(pet.getNamePet());
                    petsHolder.idPetBreed.setText(showBreed(pet.getIdBreed(), pet.getIdAnimal()));
                    // server call for thumbnail image
                    GlideApp.with(viewHolder.itemView.getContext()).asBitmap().load(pet.getImagePathThumb()).centerCrop().into(new BitmapImageViewTarget(imageViewPath) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(NorreLioApplication.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageViewPath.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
                break;
        }

    }

    /**
     * Dogs use the dog breed map, and any other animal uses the cat map.
     */
    private String showBreed(int idBreed, int idAnimal) {
        String Text = "";
        if (idAnimal == NorreLioApplication.ANIMAL_DOG)
            Text = NorreLioApplication.hashBreedDog.get(idBreed);
        else
            Text = NorreLioApplication.hashBreedCat.get(idBreed);
        return Text;
    }


    private void bindLoadingViewHolder(LoadingMoreHolder holder, int position) {
        // The spinner shows only past position 0 while loading with more data pending, so the lone
        // footer of an empty list stays invisible but keeps its space.
        holder.progress.setVisibility((position > 0 && mLoading && mMoreData)? View.VISIBLE: View.INVISIBLE);
        Log.d("TYPE_LOADING_MORE", "bindLoadingViewHolder: mLoading="+ mLoading + " mMoreData="+mMoreData);
    }

    /**
     * Builds a fixed image slider once, in the constructor, so binding the header needs no further
     * work.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder
            implements BaseSliderView.OnSliderClickListener,
            ViewPagerEx.OnPageChangeListener {
        private SliderLayout mDemoSlider;
        private PetsAdapter padre;

        SliderViewHolder(View itemView, PetsAdapter padre) {
            super(itemView);
            this.padre = padre;
            //extract the SliderLayout
            mDemoSlider = (SliderLayout) itemView.findViewById(R.id.slider);

            // Four hard-coded image addresses, each paired with a caption in url_maps.
            String[] URL = {
                    "http://irresistiblepets.net/wp-content/uploads/2011/02/purina_proplan.jpg",
                    "http://www.foyel.com/archivos/2/8/1019_top_royalcanin_web.jpg",
                    "http://animalesperdidos.webcindario.com/2/PEPITO-BOLA-y-URI-3perros-PERDIDOS-Utrera-Sevilla.jpg",
                    "http://www.renovarbigand.com.ar/wp-content/uploads/2013/12/No-pirotecnia.jpg"
            };

            HashMap<String, String> url_maps = new HashMap<String, String>();
            url_maps.put("Purina", URL[0]);
            url_maps.put("Royal Canin", URL[1]);
            url_maps.put("Perdidos", URL[2]);
            url_maps.put("No a la Pirotecnia", URL[3]);
            // Iteration follows HashMap key order, so the slide order need not match the order in
            // which the entries were put in.
            for (String name : url_maps.keySet()) {
                TextSliderView textSliderView = new TextSliderView(itemView.getContext());
                // initialize a TextSliderView
                textSliderView
                        .description(name)
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // Each slide carries its caption under the "extra" key in its bundle.
                textSliderView.getBundle()
                        .putString("extra", name);
                mDemoSlider.addSlider(textSliderView);
            }
            // Slides use the depth-page transition with a bottom-centered indicator, and page
            // changes are reported to this holder.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.addOnPageChangeListener(this);
        }

        @Override
        public void onSliderClick(BaseSliderView slider) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            Log.d("Slider Demo", "Page Changed: " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Swaps in a new list and redraws every row.
     */
    public void replaceData(List<Pet> pets) {
        setList(pets);
        Log.d("Loadmarkers", "replaceData: despues de setlist del adapter");
        notifyDataSetChanged();
    }

    private void setList(List<Pet> pets) {
        // Guava's checkNotNull throws NullPointerException for a null list and otherwise returns
        // the same reference.
        mPets = Preconditions.checkNotNull(pets);
        Log.d("Loadmarkers", "setList: mPets=" + mPets);
    }

    /**
     * Appends to the shared list without a change notice, so the caller must notify the adapter
     * afterwards.
     */
    public void addData(List<Pet> pets) {
        mPets.addAll(pets);
    }

    @Override
    public int getItemCount() {
        // Data rows plus one footer while loading: 3 pets with loading on gives 4.
        return getDataItemCount() + (mLoading ? 1 : 0);
    }

    private Pet getItem(int position) {
        return mPets.get(position);
    }

    /**
     * Holds one pet row's views and forwards a click on the whole row to the PetItemListener.
     */
    public class PetsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PetItemListener mItemListener;
        TextView namePet;
        TextView idPetBreed;
        TextView datePetEvent;
        ImageView imagePath;
        Button imageStatus;

        PetsHolder(View itemView, PetItemListener listener) {
            super(itemView);
            mItemListener = listener;
            namePet = itemView.findViewById(R.id.namePet);
            idPetBreed = itemView.findViewById(R.id.idPetBreed);
            imagePath = itemView.findViewById(R.id.petImagePath);
            imageStatus = itemView.findViewById(R.id.imageStatus);
            itemView.setOnClickListener(this);
        }

        /**
         * Handler for the {@link RecyclerView}'s item click event.
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows any removals made since the row
            // was bound.
            int position = getAdapterPosition();
            Pet pet = getItem(position);
            mItemListener.onPetClick(pet);
        }
    }

    /**
     * Receives taps on a pet row, given the pet at that row's position.
     */
    public interface PetItemListener {

        void onPetClick(Pet clickedPet);
    }

    private class LoadingMoreHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;

        LoadingMoreHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * A repeated call while already loading does nothing, so only one footer is inserted.
     */
    public void dataStartedLoading() {
        if (mLoading) {
            // Already showing progress indicator.
            return;
        }
        Log.d("markers", "dataStartedLoading: mLoading se pone True");
        // Set before the posted notice so that getItemCount and getLoadingMoreItemPosition already
        // count the footer; with 3 pets the insert lands at position 3.
        mLoading = true;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemInserted(getLoadingMoreItemPosition());
            }
        });
    }

    /**
     * Stop showing a progress indicator for loading more data.
     */
    public void dataFinishedLoading() {
        if (!mLoading) {
            // Not showing progress indicator.
            return;
        }
        // Read before mLoading is cleared, because afterwards getLoadingMoreItemPosition returns
        // -1; with 3 pets it is 3.
        final int loadingPos = getLoadingMoreItemPosition();
        mLoading = false;
        // Posted like the insert, so the notice runs after the current call returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemRemoved(loadingPos);
            }
        });
    }

    public void setMoreData(boolean mMoreData) {
        this.mMoreData = mMoreData;
    }

    /**
     * Returns -1 when no footer is counted.
     */
    private int getLoadingMoreItemPosition() {
        Log.d("markers", "getLoadingMoreItemPosition: mLoading=" + mLoading);
        // the loading row is the last item, right after the data items
        return mLoading ? getItemCount() - 1 : -1;
    }

    private int getDataItemCount() {
        return mPets.size();
    }

    /**
     * Reports the loading flag through DataLoading.
     */
    @Override
    public boolean isLoadingData() {
        return mLoading;
    }

    /**
     * Reports the flag last set by setMoreData.
     */
    @Override
    public boolean isThereMoreData() {
        return mMoreData;
    }

    /**
     * Listener type stored by setOnItemClickListener and handed back by getOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(PetsHolder petsHolder, int position);
    }
}
