/*
 * Shows a list of recipes as ViewPager pages of four cells each. The constructor pads the caller's
 * list in place with null entries, so that each new recipe group starts on a fresh page.
 * instantiateItem reads the entries at position*4 through position*4+3, hides the cell for any
 * null or out-of-range entry, and takes the page title from the first entry. getCount rounds the
 * padded size up to whole pages. The list is changed in place, so the caller also sees the
 * inserted nulls.
 */
package app.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.application.GBApplication;
import app.data.RecipeData;

import com.jalmetor.gomipoi.R;

import java.util.List;

/**
 * Recipe Pager 的 Adapter
 */
public class RecipePagerAdapter extends PagerAdapter {

    /**
     * Must be a GBApplication, because instantiateItem casts it to reach the screen layout helper.
     */
    private Context context;
    private List<RecipeData> recipes;

    public RecipePagerAdapter(Context context, List<RecipeData> recipes) {
        this.context = context;
        this.recipes = recipes;
        // Padding has to happen before the pager asks for getCount or any page, because both read
        // the padded list.
        makeEmptySpace();
    }

    /**
     * 生成空白位置來 alignment，同組配方每行只能有 4 個
     */
    private void makeEmptySpace() {
        // prevGroup tracks the group of the last non-null entry, and sameGroupCount tracks how
        // many of its entries have been seen since the last page break. The last group is never
        // padded, so the final page may be short.
        String prevGroup = null;
        int index = 0;
        int sameGroupCount = 0;
        while (index < this.recipes.size()) {
            RecipeData data = this.recipes.get(index);
            if (data == null) {
                // An existing null resets the count but keeps prevGroup, so later entries of the
                // same group count up again from 1.
                sameGroupCount = 0;
            } else if (prevGroup == null || !prevGroup.equals(data.group)) {
                // 遇到不同的配方組合
                int mod = sameGroupCount % 4;
                // A count that is a multiple of 4, including 0 at the very start, already ends on
                // a page boundary and needs no padding.
                if (mod != 0) {
                    // Example: for A,A,A,B,B the count reaches 3 when the first B arrives, so one
                    // null is inserted at index 3, giving A,A,A,null,B,B.
                    int emptySpace = 4 - mod;
                    for (int i = 0; i < emptySpace; i++) {
                        this.recipes.add(index, null);
                    }
                    // Skips the inserted nulls so that index points at the new group's first entry
                    // again, and the increment at the bottom then moves past it.
                    index += emptySpace;
                }

                prevGroup = data.group;
                // Starts at 1 because the current entry is the first of its group.
                sameGroupCount = 1;
            } else {
                // 相同的配方組合
                sameGroupCount++;
            }

            index++;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 每個 container 包含 4 個 recipe view
        RecipeData cell1Data = null;
        RecipeData cell2Data = null;
        RecipeData cell3Data = null;
        RecipeData cell4Data = null;
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_scroll_pager, container, false);

        // Page 2, for example, covers list entries 8 to 11.
        int baseIndex = position * 4;

        int index = baseIndex;
        // The range check lets the final short page show empty cells instead of going out of
        // bounds.
        if (index >= 0 && index < this.recipes.size()) {
            cell1Data = this.recipes.get(index);
        }

        // Only the first cell sets the title. When that entry is null, the title keeps whatever
        // image the layout gives it.
        ImageView title = (ImageView) view.findViewById(R.id.imageViewTitle);

        ImageView cell1= (ImageView) view.findViewById(R.id.imageViewCell1);
        if (cell1Data != null) {
            if (title != null) {
                title.setImageResource(cell1Data.getTitleImageId());
            }

            if (cell1 != null) {
                cell1.setVisibility(View.VISIBLE);

                ImageView material1 = (ImageView) view.findViewById(R.id.imageViewMaterial11);
                if (material1 != null) {
                    // Each cell shows three materials, taken from indices 0, 1 and 2 of its
                    // recipe.
                    material1.setImageResource(cell1Data.getMaterialImageId(0));
                }
                ImageView material2 = (ImageView) view.findViewById(R.id.imageViewMaterial12);
                if (material2 != null) {
                    material2.setImageResource(cell1Data.getMaterialImageId(1));
                }
                ImageView material3 = (ImageView) view.findViewById(R.id.imageViewMaterial13);
                if (material3 != null) {
                    material3.setImageResource(cell1Data.getMaterialImageId(2));
                }
            }
        } else {
            if (cell1 != null) {
                // GONE also removes the cell from layout, so the other cells are not spaced around
                // an empty slot.
                cell1.setVisibility(View.GONE);
            }
        }

        index = baseIndex + 1;
        if (index >= 0 && index < this.recipes.size()) {
            cell2Data = this.recipes.get(index);
        }

        // Cells 2 to 4 follow the same pattern as cell 1 with their own view ids, but they do not
        // touch the title.
        ImageView cell2= (ImageView) view.findViewById(R.id.imageViewCell2);
        if (cell2Data != null) {
            if (cell2 != null) {
                cell2.setVisibility(View.VISIBLE);

                ImageView material1 = (ImageView) view.findViewById(R.id.imageViewMaterial21);
                if (material1 != null) {
                    material1.setImageResource(cell2Data.getMaterialImageId(0));
                }
                ImageView material2 = (ImageView) view.findViewById(R.id.imageViewMaterial22);
                if (material2 != null) {
                    material2.setImageResource(cell2Data.getMaterialImageId(1));
                }
                ImageView material3 = (ImageView) view.findViewById(R.id.imageViewMaterial23);
                if (material3 != null) {
                    material3.setImageResource(cell2Data.getMaterialImageId(2));
                }
            }
        } else {
            if (cell2 != null) {
                cell2.setVisibility(View.GONE);
            }
        }

        index = baseIndex + 2;
        if (index >= 0 && index < this.recipes.size()) {
            cell3Data = this.recipes.get(index);
        }

        ImageView cell3= (ImageView) view.findViewById(R.id.imageViewCell3);
        if (cell3Data != null) {
            if (cell3 != null) {
                cell3.setVisibility(View.VISIBLE);

                ImageView material1 = (ImageView) view.findViewById(R.id.imageViewMaterial31);
                if (material1 != null) {
                    material1.setImageResource(cell3Data.getMaterialImageId(0));
                }
                ImageView material2 = (ImageView) view.findViewById(R.id.imageViewMaterial32);
                if (material2 != null) {
                    material2.setImageResource(cell3Data.getMaterialImageId(1));
                }
                ImageView material3 = (ImageView) view.findViewById(R.id.imageViewMaterial33);
                if (material3 != null) {
                    material3.setImageResource(cell3Data.getMaterialImageId(2));
                }
            }
        } else {
            if (cell3 != null) {
                cell3.setVisibility(View.GONE);
            }
        }

        index = baseIndex + 3;
        if (index >= 0 && index < this.recipes.size()) {
            cell4Data = this.recipes.get(index);
        }

        ImageView cell4= (ImageView) view.findViewById(R.id.imageViewCell4);
        if (cell4Data != null) {
            if (cell4 != null) {
                cell4.setVisibility(View.VISIBLE);

                ImageView material1 = (ImageView) view.findViewById(R.id.imageViewMaterial41);
                if (material1 != null) {
                    material1.setImageResource(cell4Data.getMaterialImageId(0));
                }
                ImageView material2 = (ImageView) view.findViewById(R.id.imageViewMaterial42);
                if (material2 != null) {
                    material2.setImageResource(cell4Data.getMaterialImageId(1));
                }
                ImageView material3 = (ImageView) view.findViewById(R.id.imageViewMaterial43);
                if (material3 != null) {
                    material3.setImageResource(cell4Data.getMaterialImageId(2));
                }
            }
        } else {
            if (cell4 != null) {
                cell4.setVisibility(View.GONE);
            }
        }

        // Throws a ClassCastException if the adapter was built with a context that is not the
        // GBApplication.
        GBApplication application = (GBApplication) this.context;
        application.getScreenLayoutHelper().scaleView(view);

        // The inflated view is both added to the container and returned as the page key, which
        // isViewFromObject then matches by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // A null or empty list means no pages.
        if (this.recipes == null || this.recipes.size() == 0) {
            return 0;
        }

        // Ceiling division by 4: 6 entries give (5/4)+1 = 2 pages, 8 give 2, and 9 give 3.
        return ((recipes.size() - 1) / 4) + 1;
    }
}
