/*
 * Supplies a RecyclerView with one card per title in mTitles: a "The Perfect" title, a thumbnail
 * and a four-line summary. A card's position indexes mTitles, recipeImages and Recipe's own
 * arrays, so all of them share one order. Tapping a card makes the activity's detail page visible
 * and has a fresh Recipe fill it.
 */
package com.TorteRel;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TorteRel.Device.Blind.BlindActivity;

import java.util.ArrayList;

public class RecyclerViewAdapterRecipe extends RecyclerView.Adapter<RecyclerViewAdapterRecipe.ViewHolder>{

    private static final String TAG = "SSS RecycleViAdapterRec";
    private ArrayList<String> mTitles;
    private int[] recipeImages = {R.drawable.broil_king_recipe_pork_loin, R.drawable.bk_pork_but,
            R.drawable.bk_ribs, R.drawable.bk_chicken, R.drawable.bk_steak};
    private BlindActivity blindActivity;

    public RecyclerViewAdapterRecipe(BlindActivity blindActivity) {

        this.blindActivity = blindActivity;
        // The order of these titles fixes each recipe's position. A sixth title would need entries
        // in recipeImages and in every array in Recipe.
        mTitles = new ArrayList<>();
        mTitles.add("Bacon Wrapped Pork Loin");
        mTitles.add("Pork Butt");
        mTitles.add("Ribs");
        mTitles.add("Smoked Chickens");
        mTitles.add("Steak");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called " + position);

        holder.recipe_title.setText("The Perfect " + mTitles.get(position));

        holder.recipe_image.setImageResource(recipeImages[position]);

        // This Recipe is only used for its summary, but its constructor still looks up the detail
        // views in the activity.
        Recipe recipe = new Recipe(mTitles.get(position), position, blindActivity);
        holder.recipe_short_description.setText(recipe.generateShortDescription());

        holder.recipe_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: clicked on: " + mTitles.get(position));

                // The page is shown, then filled by a new Recipe built with the position captured
                // when this card was bound.
                blindActivity.recipe_detail_page.setVisibility(View.VISIBLE);
                Recipe recipe = new Recipe(mTitles.get(position), position, blindActivity);
                recipe.render();   // render the detail page
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView recipe_image;
        TextView recipe_title;
        RelativeLayout recipe_item;
        TextView recipe_short_description;

        public ViewHolder(View itemView) {
            super(itemView);
            recipe_image = itemView.findViewById(R.id.recipe_image);
            recipe_title = itemView.findViewById(R.id.recipe_title);
            recipe_item = itemView.findViewById(R.id.recipe_item);
            recipe_short_description = itemView.findViewById(R.id.recipe_short_description);
        }
    }

}
