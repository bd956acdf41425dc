/*
 * Fills a shared recipe detail screen and builds a card summary for one of five fixed recipes,
 * chosen by a 0-based position. The constructor looks up every detail view in the given
 * BlindActivity, so every Recipe object points at the same on-screen views. render then writes one
 * recipe's images, texts and section visibility into those views. generateShortDescription reads
 * only the four parallel string arrays and never touches a view. The position indexes titleImages
 * and the arrays, so it must be 0 to 4; for any other value both render and
 * generateShortDescription throw ArrayIndexOutOfBoundsException.
 */
package com.TorteRel;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TorteRel.Device.Blind.BlindActivity;

/**
 * Holds no recipe data beyond position and name. All detail text lives in render's branches, and
 * all card text lives in the arrays below.
 */
public class Recipe {

    /**
     * Selects both the render branch and the array entries. The branches give 0 pork loin, 1 pork
     * butt, 2 ribs, 3 chicken and 4 steak, and the arrays use the same order.
     */
    public int position;
    /**
     * Only used in the detail title, where for example "Ribs" becomes "The Perfect Ribs".
     */
    public String name;
    /**
     * Set per branch: the pig icon for positions 0 to 2, the chicken icon for 3 and the cow icon
     * for 4.
     */
    private ImageView recipeCategory;
    private ImageView recipeDetailImage;
    private ImageView rubSauceIcon;
    private TextView recipe_detail_title;

    // difficulty, prepTime, cookTime, serve, lineAboveDirections
    private TextView difficulty;
    /**
     * Like every view field, this refers to a view owned by the activity. A new Recipe does not
     * reset it, so it shows whatever the last render wrote until render runs again.
     */
    private TextView prepTime;
    private TextView cookTime;
    private TextView serve;
    /**
     * Shown or hidden together with the mop section, so the divider only appears when that section
     * does.
     */
    private View lineAboveDirections;

    // ingredients
    private TextView ingredient;
    /**
     * Acts as a second column. Line i of its text is the amount for line i of ingredient, so both
     * strings need matching line breaks to stay aligned.
     */
    private TextView ingredientServe;

    // rub
    private TextView rubSauceText;
    /**
     * rubSauce1 and rubSauce1Serve form the same kind of line-aligned pair as the ingredient
     * views.
     */
    private TextView rubSauce1;
    private TextView rubSauce1Serve;

    // smoke
    private ImageView smokeIcon;
    /**
     * Its title changes between "Smoke" and "Sear", with smokeIcon changing to match.
     */
    private TextView smokeText;
    private TextView smokeName;
    private TextView smokeServe;

    // mop
    private ImageView mopIcon;
    /**
     * These four views make up the optional mop section that positions 3 and 4 hide.
     */
    private TextView mopTitle;
    private TextView mopIngredient;
    private TextView mopServe;

    // directions
    private TextView directions;

    /**
     * Header images by position. This must keep the same order and length as recipeImages
     * in the adapter, or the list thumbnail and the detail header disagree.
     */
    int[] titleImages = {R.drawable.broil_king_recipe_pork_loin, R.drawable.bk_pork_but,
            R.drawable.bk_ribs, R.drawable.bk_chicken, R.drawable.bk_steak};

    // for generating short description
    private String[] difficultyList =  {"2/5" ,"2/5" ,"2/5" ,"2/5" ,"2/5"};
    /**
     * Parallel to difficultyList and titleImages: index i of each array describes the same recipe.
     * Adding a recipe means adding one entry to every array and one branch to render.
     */
    private String[] prepTimeList = {"25 MINS", "10 MINS", "15 MINS", "20 MINS", "5 MINS"};
    private String[] cookTimeList = {"4 HRS", "12 HRS", "3 HRS", "2 HRS", "8 MIN (rest 5 MIN)"};
    /**
     * Read only by generateShortDescription, separately from the serve text that render writes.
     */
    private String[] serveList = {"8-10", "12-15", "6-8", "4 per chicken", "4"};



    /**
     * Each findViewById searches the activity's current layout, so the detail views must be part
     * of it when this runs. A view missing from it leaves its field null, and render would then
     * fail with a NullPointerException. The position is not checked here; a bad value only fails
     * later, when it is used as an index.
     */
    public Recipe(String name, int position, BlindActivity blindActivity) {

        this.name = name;
        this.position = position;

        // variable initialization
        recipeCategory = blindActivity.findViewById(R.id.recipe_detail_category);
        // The header image changes per recipe, while recipeCategory only shows the category icon.
        recipeDetailImage = blindActivity.findViewById(R.id.recipe_detail_image);
        rubSauceIcon = blindActivity.findViewById(R.id.rub_sauce_icon);
        recipe_detail_title = blindActivity.findViewById(R.id.recipe_detail_title);

        // difficulty, prepTime, cookTime, serve, lineAboveDirection
        difficulty = blindActivity.findViewById(R.id.difficulty_text);
        cookTime = blindActivity.findViewById(R.id.cook_time_text);
        prepTime = blindActivity.findViewById(R.id.prep_time_text);
        serve = blindActivity.findViewById(R.id.serve_text);
        lineAboveDirections = blindActivity.findViewById(R.id.lineAboveDirections);

        //ingredient
        ingredient = blindActivity.findViewById(R.id.ingredient1);
        // Only the first ingredient row's views are bound. Every recipe puts all its ingredients,
        // one per line, into these two views.
        ingredientServe = blindActivity.findViewById(R.id.ingredient1_serve);

        // rub
        rubSauceText = blindActivity.findViewById(R.id.rub_sauce_text);
        rubSauce1 = blindActivity.findViewById(R.id.rub_sauce1);
        // Amounts for all rub lines go into this one view, line by line.
        rubSauce1Serve = blindActivity.findViewById(R.id.rub_sauce1_serve);

        // smoke
        smokeIcon = blindActivity.findViewById(R.id.recipe_smoke_icon);
        smokeText = blindActivity.findViewById(R.id.smoke_text);
        smokeName = blindActivity.findViewById(R.id.smoke_name1);
        smokeServe = blindActivity.findViewById(R.id.smoke_serve);

        // mop
        mopIcon = blindActivity.findViewById(R.id.mop_icon);
        mopTitle = blindActivity.findViewById(R.id.mop_text);
        // Every recipe writes its mop text into these two maple_* views, whatever the mop is.
        mopIngredient = blindActivity.findViewById(R.id.maple_ingredients);
        mopServe = blindActivity.findViewById(R.id.maple_serve);

        // directions
        directions = blindActivity.findViewById(R.id.directions);

    }

    /**
     * Sets content for every section. The mop section and the line are shown first, and branches 3
     * and 4 hide them, since the views are shared.
     */
    @SuppressLint("SetTextI18n")
    public void render(){

        // Indexed without a range check, so an out-of-range position throws here, before any text
        // on the detail page has changed.
        recipeDetailImage.setImageResource(titleImages[this.position]);

        // Uses the same "The Perfect " prefix as the card title in the adapter.
        recipe_detail_title.setText("The Perfect " + name);

        System.out.println("SSS the position is " + position);
        // The mop section and the line are shown here for every recipe; branches 3 and 4 hide them.
        mopIcon.setVisibility(View.VISIBLE);
        mopTitle.setVisibility(View.VISIBLE);
        mopIngredient.setVisibility(View.VISIBLE);
        mopServe.setVisibility(View.VISIBLE);
        lineAboveDirections.setVisibility(View.VISIBLE);
        // Only positions 0 to 4 have a branch. Each branch sets every text it shows, because a
        // view keeps whatever the previous render wrote. Branches 0 to 2 leave the mop section
        // visible, as set just above.
        if (position == 0) {
            // These detail texts are kept apart from cookTimeList and prepTimeList, which feed the
            // card, so editing one does not change the other.
            cookTime.setText("4 HRS");
            prepTime.setText("25 MIN");
            serve.setText("8-10");

            recipeCategory.setImageResource(R.drawable.bk_pig_recipe);

            // Two rows, "Pork loin" and "Bacon", line up with the two amounts below: 8 lb and 2
            // lb.
            ingredient.setText("Pork loin\n" +
                    "Bacon\n");

            ingredientServe.setText("8 lb (3.62 kg)\n" +
                    "2 lb (.9 kg)\n");

            // The rub section uses one ingredient and one amount line here.
            rubSauceIcon.setImageResource(R.drawable.bk_rub);
            rubSauceText.setText("The Rub");
            rubSauce1.setText("Broil King Perfect KC BBQ Spice Rub");
            rubSauce1Serve.setText("1 Cup\n");
            smokeIcon.setImageResource(R.drawable.bk_smoke);

            smokeText.setText("Smoke");
            smokeName.setText("Broil King® Griller’s Select pellets");

            // Five glaze ingredients line up, row by row, with the five amounts in mopServe.
            mopTitle.setText("For the Maple Peach Glaze");
            mopIngredient.setText("Peaches – skin removed\n" +
                    "Maple syrup\n" +
                    "Chili flakes\n" +
                    "Butter\n" +
                    "Perfect KC BBQ Spice Rub\n");
            mopServe.setText("2\n" +
                    "2 cups\n" +
                    "1 tablespoon\n" +
                    "2 tablespoons\n" +
                    "2 tablespoons\n");

            // A blank line ("\n\n") separates paragraphs, and a single "\n" only breaks the line.
            directions.setText("Pork loin is incredibly delicious with a subtle smoke ring, " +
                    "the perfect doneness and a nice sweet & spicy glaze. Try this rotisserie " +
                    "recipe if you’ve got a few hours to spare and a lot of hungry mouths to feed.\n\n" +
                    "In a sauce pan heat butter on MEDIUM-HIGH until melted. Sautee the peaches in " +
                    "the butter until browned. Add spice and chili flakes, continue to brown." +
                    " Reduce to low then add maple syrup, reduce until the glaze has " +
                    "reached your desired consistency. \n\n" +
                    "Turn your Broil King® Pellet on then press the ROAST 350°F (177°C) button." +
                    " Follow the standard start-up instructions and preheat the grill completely." +
                    " \nSlide one meat fork onto the rotisserie rod and then set it into the grill." +
                    " Establish your right-hand fork position and lock it in. Remove the rod then" +
                    " skewer the pork loin as evenly as possible. Lock in the left-hand meat fork " +
                    "to secure it. Don’t set the counterbalance yet. \n" +
                    "Each package of bacon can be woven into one mat easily. Open a pack of bacon " +
                    "and, lay half of the strips out flat side by side (that’s generally 6 or 7 strips). " +
                    "Weave the second half of the strips into the first to create a bacon mat. Drape " +
                    "it overtop of the pork loin, easily done by rolling the mat onto the loin." +
                    " Lay out 5 segments of butcher twine long enough to tie around the pork loin." +
                    " Build the next mat on top of them then lay the pork loin on top of the bacon " +
                    "and tie the mat around. Some pieces may be loose, they can be tucked in or " +
                    "tied with additional twine if need be. Set the rotisserie into the pellet grill," +
                    " set the counterbalance opposite the heaviest side of the meat then turn the motor on. \n" +
                    "While the rotisserie is turning baste on some of the maple peach glaze evenly " +
                    "over the entire loin. Sprinkle Broil King® Perfect KC BBQ Spice Rub on generously." +
                    " Roast for up to 4 hours or until the internal temperature has reached 145°F " +
                    "(63°C). Continue to spray and dust until the exterior of the roast has reached " +
                    "your desired appearance, layering the seasoning like this will produce a sweet rich bark. " +
                    "Remove, cover and let stand for 10 minutes before serving.\n");
        } else if(position == 1) {
            // Two lines: the cook time, then the target internal temperature.
            cookTime.setText("12 HRS\n" +
                    "190°F(88°C)");
            prepTime.setText("10 MIN");
            serve.setText("12-15");

            recipeCategory.setImageResource(R.drawable.bk_pig_recipe);

            ingredient.setText("Boneless Pork Butt");

            ingredientServe.setText("8 lb (3.62 kg)");

            rubSauceIcon.setImageResource(R.drawable.bk_rub);
            rubSauceText.setText("The Rub");
            // Three rows, but rubSauce1Serve has one amount followed by empty lines, so "4
            // tablespoons" appears only beside the mustard row.
            rubSauce1.setText("Prepared yellow mustard\n" +
                    "Spray bottle of vinegar\n" +
                    "Broil King Perfect KC BBQ Spice Rub");
            rubSauce1Serve.setText("4 tablespoons\n\n");
            smokeIcon.setImageResource(R.drawable.bk_smoke);

            smokeText.setText("Smoke");
            smokeName.setText("Broil King® Smoke Master’s pellets");

            mopTitle.setText("For the Tangy Mop");
            mopIngredient.setText("Spray bottle of 50 / 50 Whiskey / Honey");
            // Cleared so that amounts left from an earlier render of position 0 do not sit beside
            // this single-line mop.
            mopServe.setText("");

            directions.setText("You’re going to need some time to cook a pork butt properly. On " +
                    "average the Broil King® Pellet consumes 1 pound of pellets per hour, " +
                    "so a full 22-pound hopper will be more than enough to cook it in one " +
                    "long cookout or overnight.\n\n" +
                    "Wash the pork butt in a 50/50 mixture of vinegar and water, clean meat " +
                    "tastes better, pat dry after. To preseason spray with vinegar then pat with " +
                    "mustard powder and KC BBQ rub. Wrap in plastic wrap then allow to season in the " +
                    "refrigerator over night. \n" +
                    "Turn your Broil King® Pellet on then press the SMOKE 225°F (107°C) button. " +
                    "Follow the standard start-up instructions and preheat the grill completely.\n\n" +
                    "Unwrap then season with additional spice. Season the cooking grids with cooking" +
                    " oil, the place the pork butt fat side down, spray with whiskey and honey. " +
                    "Insert a thermometer probe into the center of the roast, try to avoid contact " +
                    "with the bone if this is a bone in shoulder. Cook until the internal temperature " +
                    "has reached about 130°F (54°C), flip to move the fat cap to the top. Baste with " +
                    "whiskey honey mixture throughout. \n\n" +
                    "Once the butt reaches 160°F (71°C) wrap it in foil, before sealing it up spray " +
                    "generously with whiskey and honey. Cook to 190°F (88°C). Meanwhile, line a cooler " +
                    "with towels for increased insulation. Remove the roasts from the Keg and carefully " +
                    "unwrap them, drain off and discard the liquid. Rewrap the roasts in new sheets of" +
                    " heavy foil, then wrap them again in plastic wrap. Place them on a clean baking" +
                    " tray and place in the insulated cooler, cover with another towel. Close the lid " +
                    "and let rest for 1 hour.\n\n" +
                    "Shred then mix with Broil King® Perfect BBQ Sauce and serve on soft fresh buns " +
                    "with more sauce and coleslaw. Dill pickles and hot pickled peppers make nice garnishes.\n");
        } else if(position == 2) {
            cookTime.setText("3 HRS");
            prepTime.setText("15 MIN");
            serve.setText("6-8");

            recipeCategory.setImageResource(R.drawable.bk_pig_recipe);

            ingredient.setText("Racks of baby back ribs");

            ingredientServe.setText("4");

            // This recipe lists both a rub and a sauce, so the icon and title change to the sauce
            // variant.
            rubSauceIcon.setImageResource(R.drawable.bk_sauce);
            rubSauceText.setText("The Rub & Sauce");
            rubSauce1.setText("Broil King® Perfect KC BBQ Spice Rub\n" +
                    "Broil King® Perfect BBQ Sauce");
            // Two amounts for the two rows: 1/2 cup of rub and 1 cup of sauce.
            rubSauce1Serve.setText("1/2 Cup\n" +
                    "1 Cup\n");
            smokeIcon.setImageResource(R.drawable.bk_smoke);

            smokeText.setText("Smoke");
            smokeName.setText("Broil King® Smoke Master’s pellets");
            // Same mop text as position 1; the amount column is cleared again for the same reason.
            mopTitle.setText("For the Tangy Mop");
            mopIngredient.setText("Spray bottle of 50 / 50 Whiskey / Honey");
            mopServe.setText("");

            directions.setText("Turn your Broil King® Pellet on then press the SMOKE 225°F (107°C) button. Follow the standard start-up instructions and preheat the grill completely. \n\n" +
                    "Ensure that the rib membrane is removed from each rack of ribs before proceeding; " +
                    "wash them in a bath of 50 / 50 vinegar and water. Pat dry, then generously dust " +
                    "each rack of ribs with BBQ spice rub. Place ribs in the rib rack, the Broil King® " +
                    "rib rack can hold up to 7 racks of ribs at a time. Place the rib rack directly on " +
                    "the cooking grate surface and close the lid. Set the timer on the Pellet for 1 hour. \n" +
                    "After 1 hour turn the temperature up to 375°F (190°C), allow the grill to preheat" +
                    " with the ribs on, roughly 15 minutes. \n\n" +
                    "Prep the rib roaster by generously oiling the inside, this will prevent the ribs" +
                    " from sticking to the sides and help when it comes to clean up later. Transfer the" +
                    " ribs from the rack to the rib roaster. The rib roaster comfortable holds 4 racks" +
                    " of ribs vertically with a fifth rack on top, depending on thickness and height." +
                    " Put the lid of the roaster, remove one cooking grid from the Pellet then place " +
                    "it directly on the heat deflector over the central gap. Roast directly for 2 hours " +
                    "at 375°F (190°C). \n\n" +
                    "Remove the rib roaster from the grill, when you remove the lid be aware of the hot" +
                    " steam that will come out of the roaster. The rib meat should now easily tear when" +
                    " you pick up each rack. If you are going to serve them dry rubbed, they’re ready to" +
                    " go, if sauced place the racks directly on the cooking grids. Baste sauce onto one side " +
                    "of the ribs, close the lid and let stand for 10 minutes. Flip the ribs then apply sauce " +
                    "to the other side, let stand 5 minutes. Remove and serve.");
        } else if(position == 3) {
            cookTime.setText("2 HRS");
            prepTime.setText("20 MIN");
            recipeCategory.setImageResource(R.drawable.bk_chicken_recipe);

            // Two lines, so the serving text reads "4 Per" over "Chicken".
            serve.setText("4 Per \n" +
                    "Chicken");

            ingredient.setText("Whole chicken");

            ingredientServe.setText("1");

            rubSauceIcon.setImageResource(R.drawable.bk_rub);
            rubSauceText.setText("The Rub");
            // Nine rub rows, matched line for line by the nine amounts in rubSauce1Serve.
            rubSauce1.setText("Fresh garlic\n" +
                    "Fresh thyme\n" +
                    "Fresh oregano\n" +
                    "Pepper\n" +
                    "Salt\n" +
                    "Marjoram\n" +
                    "Basil\n" +
                    "Smoked paprika\n" +
                    "Olive oil\n");
            rubSauce1Serve.setText("2 tablespoons\n" +
                    "1 tablespoon\n" +
                    "1 tablespoon\n" +
                    "1 tablespoon\n" +
                    "1 tablespoon\n" +
                    "1 teaspoon\n" +
                    "1 tablespoon\n" +
                    "1 tablespoon\n" +
                    "¼ cup\n");

            smokeIcon.setImageResource(R.drawable.bk_smoke);

            smokeText.setText("Smoke");
            smokeName.setText("Broil King® Griller’s Select Pellets");

            // The texts are still overwritten before hiding, so the hidden views hold nothing left
            // over from another recipe.
            mopTitle.setText("For the Tangy Mop");
            mopIngredient.setText("");
            mopServe.setText("");

            // INVISIBLE hides the views but keeps their space in the layout, unlike GONE. These
            // views and the divider stay hidden until the next render shows them again.
            mopIcon.setVisibility(View.INVISIBLE);
            mopTitle.setVisibility(View.INVISIBLE);
            mopIngredient.setVisibility(View.INVISIBLE);
            mopServe.setVisibility(View.INVISIBLE);
            lineAboveDirections.setVisibility(View.INVISIBLE);

            directions.setText("Turn your Broil King® Pellet on then press the ROAST 350°F (177°C) button" +
                    ". Follow the standard start-up instructions and preheat the grill completely. \n\n" +
                    "Prepare the chickens by removing any excess skin around the body cavity opening. " +
                    "Separate the skin from the breast meat and from the thigh meat. Combine the rub" +
                    " ingredients in a bowl then apply them generously to the chicken. Rub under the " +
                    "skin as well to allow the favors to infuse into the meat.\n" +
                    "Spray the cooking grids with cooking oil before placing the chicken on the grill. " +
                    "Place the chicken breast down on the grill. Monitor the skin moistness, apply oil" +
                    " or baste with a basting liquid like beer or whiskey should the skin start to dry out. " +
                    "Roast for 1 hour then gently flip the chicken, avoid tearing the skin. Roast 1 more hour. " +
                    "Once the chicken meat in the thickest part of the thigh has reached 170°F (77°C) it’s done. Serve and enjoy");
        } else if(position == 4) {

            // Two lines: the cook time, then the resting time. The leading spaces are part of the
            // displayed text.
            cookTime.setText("   8 MINS\n" +
                             "(rest 5 MINS)");
            prepTime.setText("5 MINS");
            recipeCategory.setImageResource(R.drawable.bk_cow_recipe);

            serve.setText("4");

            // Four rows: steaks, marinade, a blank line and the own-marinade note. ingredientServe
            // gives amounts for the first two rows and leaves the last two empty.
            ingredient.setText("New York Strip Steaks 1-IN (2.54 cm)\n" +
                    "Broil King® Perfect Steak Marinade\n\n" +
                    "Or make your own Perfect Steak Marinade\n");

            ingredientServe.setText("4\n" +
                    "1/4 Bottle\n\n");

            rubSauceIcon.setImageResource(R.drawable.bk_marinade);
            rubSauceText.setText("Marinade");
            rubSauce1.setText("Pepper\n" +
                    "Minced garlic cloves\n" +
                    "Dijon mustard\n" +
                    "Worcestershire sauce\n" +
                    "Balsamic vinegar\n" +
                    "Soy sauce\n" +
                    "Olive oil\n");
            // Starts with an empty line, so the Pepper row has no amount and "2" lines up with the
            // garlic cloves. Both columns have seven rows.
            rubSauce1Serve.setText("\n" +
                    "2\n" +
                    "2 tablespoons\n" +
                    "2 tablespoons\n" +
                    "2 tablespoons\n" +
                    "2 tablespoons\n" +
                    "2 tablespoons\n");

            // Switches this section's icon from smoke to sear, matching the "Sear" title.
            smokeIcon.setImageResource(R.drawable.bk_sear);

            smokeText.setText("Sear");
            smokeName.setText("Broil King® Griller’s Select Pellets");

            // Unlike position 3, this branch does not rewrite the mop texts. The hidden views keep
            // whatever the previous render put in them.
            mopIcon.setVisibility(View.INVISIBLE);
            mopTitle.setVisibility(View.INVISIBLE);
            mopIngredient.setVisibility(View.INVISIBLE);
            mopServe.setVisibility(View.INVISIBLE);
            lineAboveDirections.setVisibility(View.INVISIBLE);

            // Ends with the four steak positions, each as its own paragraph.
            directions.setText("Mouth-watering steak, the centerpiece, the star of the show, a restaurant and " +
                    "family favorite. Follow our simple Perfect Steak grilling guide to deliver the perfect " +
                    "appearance and doneness for your guests next time you’re grilling. \n\n" +
                    "Rub or marinate your steak as desired, bring it to room temperature before you start grilling." +
                    " Grilling the perfect steak is easy, and generally takes less than 10 minutes. By flipping the steak" +
                    " through the four positions below you’ll end up with the perfect diamond shaped sear marks, every " +
                    "time. Searing heat locks in flavor breaks down fats and creates a delicious appearance. Turn your Broil King®" +
                    " Pellet on then press the GRILL 600°F (316°C) button. Follow the standard start-up instructions then " +
                    "preheat the grill completely. Brush or spray your cooking grids with cooking oil.\n\n" +
                    "Trim excess fat from the steaks. In a glass dish or heavy plastic bag combine the marinade ingredients. " +
                    "Marinate the steaks for no more than 1 hour at room temperature, up to 3 hours in the refrigerator. " +
                    "Follow the Perfect Steak Grilling Guide to achieve your desired doneness.\n\n" +
                    "Place steak in the 10 o’clock position\n\n" +
                    "Flip the steak over in that same 10 o’clock position\n\n" +
                    "Flip the steak into the 2 o’clock position (sear marks line up with the cooking grid) \n\n" +
                    "Flip the steak over in that same 2 o’clock position");
        }
    }

    /**
     * Builds four lines from the parallel arrays at this position, with no trailing newline. For
     * position 4 the result is "Difficulty 2/5", "Prep Time 5 MINS", "Cook Time 8 MIN (rest 5
     * MIN)" and "Serves 4".
     */
    public String generateShortDescription() {
        String description =    "Difficulty " + difficultyList[this.position] + "\n" +
                                "Prep Time " + prepTimeList[this.position] + "\n" +
                                "Cook Time " + cookTimeList[this.position] + "\n" +
                                "Serves " + serveList[this.position];
        // The result depends only on position; name and the views play no part in it.
        return description;
    }
}
