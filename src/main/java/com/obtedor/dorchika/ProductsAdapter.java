/*
 * Binds server products to cards that show title, price and image, plus the seller or the
 * description depending on the mode, and lets the user change the cart kept in LocalDatabase from
 * each card. Every cart button writes to the database, then cartChanged redraws all cards, so each
 * one re-reads its quantity and buttons from the database, and the hosting activity is told. Each
 * mode setter also redraws the whole list.
 */
package com.obtedor.dorchika;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import common.LocalDatabase;
import common.Product;
import common.SearchCallbacks;
import core.OnItemEventListener;
import x6.AppHelper;
import z6.ApiConfig;
import z6.ToastHelper;

// Product cards in a grid (view type 0) or a list (1), with the cart's add, + and - buttons.
// A tap on a card opens that product's questions (Act_QuestionAnswer).
// After a cart change the host hears of it (SearchCallbacks.resetSearch or
// OnItemEventListener.onRefresh).
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.Holder> {

    // A restaurant's menu: list cards that show each dish's description.
    public boolean restaurantMode;

    private final Activity activity;
    /**
     * Opened in the constructor and kept open for the adapter's life; every bind reads the cart
     * state from it.
     */
    private final LocalDatabase db;
    private List<Product> items;
    /**
     * Either flag makes cards buyable; searchMode also reveals the seller name.
     */
    private boolean searchMode, active;
    /**
     * 0 stacks a card's parts vertically for the grid; any other value, or restaurantMode, lays
     * them out horizontally.
     */
    private int viewType;

    public ProductsAdapter(Activity activity, List<Product> items) {
        this.activity = activity;
        this.items = items;
        db = new LocalDatabase(activity);
        db.open();
    }

    // Search results come from many shops: the cards show the seller and sell at once.
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        notifyDataSetChanged();
    }

    public void setItems(List<Product> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends to the same list object the adapter holds, so that list must accept addAll; only the
     * new range is announced: 20 items plus 10 more notifies positions 20 to 29.
     */
    public void addItems(List<Product> more) {
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    // The shop's cards sell once the shop's page is active.
    public void setActive(boolean active) {
        this.active = active;
        notifyDataSetChanged();
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int type) {
        // One layout serves every view type; the grid or list look is set on each bind through the
        // card's orientation.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Every view and listener is set again from the product and the database on each bind,
        // because a recycled holder still carries the previous product's visibility and click
        // handlers.
        final Product product = items.get(position);
        ((LinearLayout) holder.itemView).setOrientation(viewType == 0 && !restaurantMode ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        holder.title.setText(product.getTitle());
        holder.price.setText(AppHelper.formatPrice(product.getPrice()) + activity.getString(R.string.toman));
        holder.seller.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        holder.seller.setText(product.getSellerName());
        holder.description.setVisibility(restaurantMode ? View.VISIBLE : View.GONE);
        holder.description.setText(product.getDescription());
        // Image paths are relative to the Opitures folder under the server's base URL.
        Glide.with(activity).load(ApiConfig.baseUrl + "Opitures/" + product.getImage()).into(holder.image);
        bindCart(holder, product);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id must be numeric, since it is passed on as the int extra pid.
                activity.startActivity(new Intent(activity, Act_QuestionAnswer.class).putExtra("pid", Integer.parseInt(product.getId())));
            }
        });
    }

    private void bindCart(Holder holder, final Product product) {
        final String pid = product.getId();
        // A product is buyable only when selling is on (active or searchMode), maxQuantity is
        // non-empty and not "0", and the price text has more than two characters: "500" passes,
        // "50" does not.
        boolean buyable = (active || searchMode) && product.getMaxQuantity().length() > 0
                && !product.getMaxQuantity().equals("0") && product.getPrice().length() > 2;
        // For a buyable product, exactly one of the add button and the cart group shows, chosen by
        // whether the cart holds its id; for any other product, neither shows.
        boolean inCart = db.isInCart(pid);
        holder.add.setVisibility(buyable && !inCart ? View.VISIBLE : View.GONE);
        holder.cart.setVisibility(buyable && inCart ? View.VISIBLE : View.GONE);
        float quantity = db.getCartQuantity(pid);
        // Products of quantity type 1 show the float as it is, such as 1.5; others drop the
        // fraction, so 2.0 shows as 2, and a product not in the cart shows 0.
        holder.count.setText(product.getQuantityType() == 1 ? String.valueOf(quantity) : String.valueOf((int) quantity));

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a new row with quantity 1 and empty options; on the redraw that follows,
                // isInCart is true, so the add button gives way to the cart group.
                db.insertCartItem(product.getTitle(), product.getImage(), Integer.parseInt(pid), product.getPrice(),
                        product.getMaxQuantity(), product.getDescription(), product.getSellerId(), "",
                        product.getCategory(), product.getWeight(), product.getBrand(), product.getStock(),
                        product.getSellerName(), product.getQuantityType(), product.getColor(), product.getOffer());
                AppHelper.showCartAddedMessage(activity);
                cartChanged();
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float quantity = db.getCartQuantity(pid) + 1;
                // Compares with maxQuantity parsed as an int: with a maximum of "3" and 3 already
                // in the cart, 4 fails, the notmojud toast shows, and the cart stays as it is.
                if (quantity <= Integer.parseInt(product.getMaxQuantity())) {
                    product.setCartQuantity(String.valueOf(quantity));
                    db.setCartQuantity(Integer.parseInt(pid), quantity);
                    cartChanged();
                } else {
                    ToastHelper.show(activity, activity.getString(R.string.notmojud));
                }
            }
        });
        holder.mines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float quantity = db.getCartQuantity(pid) - 1;
                product.setCartQuantity(String.valueOf(quantity));
                // Going from 1 to 0 deletes the row instead of storing 0, so the next redraw shows
                // the add button again.
                if (quantity > 0) {
                    db.setCartQuantity(Integer.parseInt(pid), quantity);
                } else {
                    db.removeFromCart(pid);
                }
                cartChanged();
            }
        });
    }

    private void cartChanged() {
        notifyDataSetChanged();
        // A host that implements both interfaces only gets resetSearch; a host that implements
        // neither is only redrawn.
        if (activity instanceof SearchCallbacks) {
            ((SearchCallbacks) activity).resetSearch();
        } else if (activity instanceof OnItemEventListener) {
            ((OnItemEventListener) activity).onRefresh();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card's views once per inflated layout; cart is the group shown in place of add
     * once the product is in the cart.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price, seller, description, add, mines, count, plus;
        final View cart;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.img_product);
            title = view.findViewById(R.id.tv_product_title);
            price = view.findViewById(R.id.tv_product_price);
            seller = view.findViewById(R.id.tv_product_seller);
            description = view.findViewById(R.id.tv_product_description);
            add = view.findViewById(R.id.tv_product_add);
            cart = view.findViewById(R.id.ln_product_cart);
            mines = view.findViewById(R.id.tv_product_mines);
            count = view.findViewById(R.id.tv_product_count);
            plus = view.findViewById(R.id.tv_product_plus);
        }
    }
}
