// Stand-in for MultiType 2.x (me.drakeet.multitype.MultiTypeAdapter): a RecyclerView adapter that
// shows each item with the provider registered for its class (or, failing that, for the nearest
// registered superclass or interface).
package me.drakeet.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<? extends Item> items;
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewProvider> providers = new ArrayList<>();

    public MultiTypeAdapter(List<? extends Item> items) {
        this.items = items;
    }

    /** A class registered again gets the new provider. */
    public void register(Class<? extends Item> clazz, ItemViewProvider provider) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            providers.set(index, provider);
        } else {
            classes.add(clazz);
            providers.add(provider);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = items.get(position).getClass();
        int index = classes.indexOf(clazz);
        for (int i = 0; index < 0 && i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(clazz)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new IllegalStateException("no provider registered for " + clazz.getName());
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return providers.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        providers.get(getItemViewType(position)).onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
