/*
 * Shows categories as rows of name, count and icon, and highlights one selected row by tinting it
 * with the primary color while the rest use the dark text color. setCategories supplies the list,
 * and a single selectedPosition field is shared by binding, by selectCategory and by row taps.
 * selectCategory maps a key to a position, and a tap stores the tapped position and reports that
 * category's key and name to the listener. Both of them then redraw every row.
 */
package in.fenridex.remindme.core.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.fenridex.remindme.R;
import in.fenridex.remindme.data.database.Category;
import in.fenridex.remindme.utils.AppUtils;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {
  private static final String TAG = CategoryAdapter2.class.getSimpleName();
  private final LayoutInflater inflater;
  private final OnCategoryClickListener listener;
  /**
   * Starts at 0, so the first category is highlighted until a key or a tap picks another row.
   */
  private int selectedPosition = 0;
  private List<Category> categories;

  public CategoryAdapter2(Activity activity, OnCategoryClickListener onCategoryClickListener) {
    this.listener = onCategoryClickListener;
    this.inflater = LayoutInflater.from(activity);
  }

  @Override
  public int getItemCount() {
    if (this.categories != null) {
      return this.categories.size();
    }
    return 0;
  }

  @Override
  public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return createCategoryViewHolder(viewGroup, viewType);
  }

  @Override
  public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int position) {
    bindCategory(categoryViewHolder, position);
  }

  public void bindCategory(CategoryViewHolder holder, int position) {
    Category category = this.categories.get(position);
    holder.nameText.setText(category.getName());
    // String concatenation turns the count into its decimal text before it reaches the TextView.
    holder.countText.setText(category.getCount() + "");

    // Every bind sets the colors in both branches, because recycled row views keep whatever tint
    // an earlier bind gave them.
    if (position == this.selectedPosition) {
      holder.nameText.setTextColor(AppUtils.getColor(R.color.colorPrimary));
      holder.countText.setTextColor(AppUtils.getColor(R.color.colorPrimary));
      holder
          .iconView
          .setColorFilter(AppUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    } else {
      holder.nameText.setTextColor(AppUtils.getColor(R.color.text_color_dark));
      holder.countText.setTextColor(AppUtils.getColor(R.color.text_color_dark));
      holder
          .iconView
          .setColorFilter(AppUtils.getColor(R.color.text_color_dark), PorterDuff.Mode.SRC_IN);
    }
  }

  public void selectCategory(String key) {

    // An empty key or "default" selects index 0, and the loop starts at 1, so index 0 is reached
    // only this way. For keys [default, work, home] and key "home", the loop stops at i = 2. If no
    // key matches, selectedPosition keeps its previous value.
    if (!AppUtils.isNotEmpty(key) || key.equals("default")) {
      this.selectedPosition = 0;
    } else {
      for (int i = 1; i < this.categories.size(); i++) {
        if (this.categories.get(i).getKey().equals(key)) {
          this.selectedPosition = i;
          break;
        }
      }
    }

    // A full redraw is needed because both the old and the new selected rows change color.
    this.notifyDataSetChanged();
  }

  /**
   * Only stores the reference and does not notify, so the list is redrawn by a later notify call
   * such as the one in selectCategory.
   */
  public void setCategories(List<Category> categories) {
    this.categories = categories;
  }

  public CategoryViewHolder createCategoryViewHolder(ViewGroup viewGroup, int viewType) {
    View view = this.inflater.inflate(R.layout.item_category_select, viewGroup, false);
    return new CategoryViewHolder(view);
  }

  public interface OnCategoryClickListener {
    void onCategoryClick(String id, String name);
  }

  class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView nameText;
    private TextView countText;
    private ImageView iconView;

    CategoryViewHolder(View v) {
      super(v);
      v.setOnClickListener(this);
      this.nameText = v.findViewById(R.id.tv_category_name);
      this.countText = v.findViewById(R.id.tv_total_count);
      this.iconView = v.findViewById(R.id.iv_icon);
    }

    @Override
    public void onClick(View v) {

      // The holder's current adapter position becomes the shared selection, and the same index is
      // used to read the key and name passed to the listener.
      selectedPosition = getAdapterPosition();
      listener.onCategoryClick(
          categories.get(selectedPosition).getKey(), categories.get(selectedPosition).getName());
      notifyDataSetChanged();
    }
  }
}
