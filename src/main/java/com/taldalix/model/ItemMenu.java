package com.taldalix.model;

import java.util.ArrayList;

/**
 * Drawer menu model: a parent category holds its child categories (SubCategory), and each child
 * holds the leaf items (ItemLists) that open a listing by id.
 */
public class ItemMenu {
    /**
     * The lists are kept as passed in, not copied, so a caller that changes them later changes
     * this menu too.
     */
    private String pName;
    private ArrayList<SubCategory> mSubCategoryList;

    public ItemMenu(String pName, ArrayList<SubCategory> mSubCategoryList) {
        this.pName = pName;
        this.mSubCategoryList = mSubCategoryList;
    }

    public String getpName() {
        return pName;
    }

    /**
     * Returns the stored list itself; adding to it adds to the menu.
     */
    public ArrayList<SubCategory> getmSubCategoryList() {
        return mSubCategoryList;
    }

    /**
     * Second level: a child category name and its leaf items.
     */
    public static class SubCategory {
        private String pSubCatName;
        private ArrayList<ItemLists> mItemListArray;

        public SubCategory(String pSubCatName, ArrayList<ItemLists> mItemListArray) {
            this.pSubCatName = pSubCatName;
            this.mItemListArray = mItemListArray;
        }

        public String getpSubCatName() {
            return pSubCatName;
        }

        public ArrayList<ItemLists> getmItemListArray() {
            return mItemListArray;
        }

        /**
         * Third level: the item's display name and the category id the listing loads.
         */
        public static class ItemLists {
            private String itemName;
            private String itemId;

            public ItemLists(String itemName, String itemId) {
                this.itemName = itemName;
                this.itemId = itemId;
            }

            public String getItemName() {
                return itemName;
            }

            /**
             * The getter is spelled getItemid with a lower-case "id"; callers must use that exact
             * name.
             */
            public String getItemid() {
                return itemId;
            }
        }
    }
}
