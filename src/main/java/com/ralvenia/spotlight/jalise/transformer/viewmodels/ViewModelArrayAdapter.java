package com.ralvenia.spotlight.jalise.transformer.viewmodels;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.adapter.rollup.OurArrayAdapter;
import com.ralvenia.spotlight.jalise.transformer.viewholders.BaseViewHolder;
import com.ralvenia.spotlight.jalise.transformer.viewholders.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over view models. Each model's creator layout id doubles as its view type.
 */
public class ViewModelArrayAdapter<T extends ViewModel> extends OurArrayAdapter<T, BaseViewHolder> {
    private final SparseArray<ViewHolderCreator> viewHolderCreators = new SparseArray<>();
    /**
     * These two maps are kept as inverses: the holder to its bound model, and the model to its
     * holder. This one is filled on bind only when cacheViewModels is true. The reverse map is
     * filled on every bind.
     */
    private final SimpleArrayMap<BaseViewHolder, T> cachedViewModels = new SimpleArrayMap<>();
    private final SimpleArrayMap<T, BaseViewHolder> cachedViewHolders = new SimpleArrayMap<>();
    private final LayoutInflater layoutInflater;
    private boolean cacheViewModels;
    private static final String TAG = ViewModelArrayAdapter.class.getSimpleName();

    public ViewModelArrayAdapter(Context context, List<? extends T> items) {
        this(context, items, true);
    }

    public ViewModelArrayAdapter(Context context, List<? extends T> items, boolean cacheViewModels) {
        super(null);
        this.layoutInflater = LayoutInflater.from(context);
        // A null list becomes an empty one. Field initializers have already run here, so setValues
        // attaches a non-null viewModelListener.
        this.setValues(items == null ? new ArrayList<T>() : items);
        this.cacheViewModels = cacheViewModels;
    }

    /**
     * This listener is added to the view models held by this array so that we are notified
     * when those view models change. This way we can update the corresponding view holder.
     */
    private final ViewModelListener<T> viewModelListener = new ViewModelListener<T>() {
        @Override
        public void onViewModelChanged(T viewModel) {
            // indexOf matches by equals, so only the first equal model is refreshed.
            int valuePosition = getValues().indexOf(viewModel);
            if (valuePosition != -1) {
                notifyItemChanged(valuePosition);
            }
        }
    };

    /**
     * Returns 2 if the old model rebinds its own holder in place, 1 if the list entry is replaced
     * and rebound, and 0 if nothing changed.
     */
    private int changeViewModel(int position, T oldViewModel, T newViewModel) {
        // Since the view models handle the changing there is no need to notify the adapter.
        if (oldViewModel.handlesViewModelChanges() && oldViewModel.isChangeableTo(newViewModel)) {
            // Be smart and change the view holder.
            BaseViewHolder holder = cachedViewHolders.get(oldViewModel);
            // The holder is null when the old model is not currently bound. Only the list entry is
            // replaced, and the result is still 2.
            if (holder != null) {
                newViewModel.onViewModelChange(oldViewModel, holder, layoutInflater);
                // Both maps are moved to the new model, so a later recycle releases the new model
                // rather than the old one.
                cachedViewHolders.remove(oldViewModel);
                cachedViewHolders.put(newViewModel, holder);
                cachedViewModels.put(holder, newViewModel);
            }
            replaceValueAtPosition(position, newViewModel, false);
            newViewModel.viewModelListener = viewModelListener;
            return 2;
        }
        if (position >= 0 && position < getItemCount()) {
            replaceValueAtPosition(position, newViewModel, true);
            newViewModel.viewModelListener = viewModelListener;
            return 1;
        }
        return 0;
    }

    /**
     * Change the view model at this position to newVM.
     *
     * @param position
     * @param newVM
     * @return 0 => nothing changed,
     * 1 => list changed and requires rebind,
     * 2 => original view model was changed.
     */
    public int changeViewModel(int position, T newVM) {
        T oldVM = getItemAtPosition(position);
        // Returns 0 if there is no model at the position.
        return oldVM != null ? changeViewModel(position, oldVM, newVM) : 0;
    }

    /**
     * Change the view model oldVM existing in the list to newVM.
     *
     * @param oldVM
     * @param newVM
     * @return 0 => nothing changed,
     * 1 => list changed and requires rebind,
     * 2 => original view model was changed.
     */
    public int changeViewModel(T oldVM, T newVM) {
        return getValues().indexOf(oldVM) != -1 ? changeViewModel(getValues().indexOf(oldVM), oldVM, newVM) : 0;
    }

    /**
     * Delete the view model at this position in the list of view models.
     *
     * @param pos
     */
    public void deleteViewModel(int pos) {
        // Out-of-range positions are ignored.
        if (pos >= 0 && pos < getItemCount()) {
            getValues().remove(pos);
            notifyItemRemoved(pos);
        }
    }

    private void setListener(List<? extends T> vms, ViewModelListener listener) {
        if (vms != null) {
            for (int i = 0; i < vms.size(); i++) {
                // A null listener detaches the models from this adapter.
                vms.get(i).viewModelListener = listener;
            }
        }
    }

    @Override
    public void appendValues(List<? extends T> values) {
        super.appendValues(values);
        // Notify the new view models that we are its listener.
        setListener(values, viewModelListener);
    }

    @Override
    public int getItemViewType(int position) {
        // This registers the creator lazily. onCreateViewHolder can only inflate view types seen
        // here. When two creators share a layout id, the first one registered is kept.
        ViewHolderCreator creator = getValues().get(position).getCreator();
        if (viewHolderCreators.get(creator.getLayoutId()) == null) {
            viewHolderCreators.put(creator.getLayoutId(), creator);
        }
        return creator.getLayoutId();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // A null model leaves the holder showing whatever it held before.
        T vm = getItemAtPosition(position);
        if (vm == null) {
            Log.e(TAG, "Null model at position: " + position);
            return;
        }
        if (cacheViewModels) {
            // A holder can be rebound without onViewRecycled, so its previous model is released
            // first.
            T oldVM = cachedViewModels.remove(holder);
            if (oldVM != null) {
                oldVM.onRecycleViewHolder(holder);
                cachedViewHolders.remove(oldVM);
            }

            cachedViewModels.put(holder, vm);
        }
        vm.onBindViewHolder(layoutInflater, holder);
        cachedViewHolders.put(vm, holder);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderCreator creator = viewHolderCreators.get(viewType);
        // An unregistered view type gets an empty placeholder view.
        if (creator == null) {
            return new BaseViewHolder(new View(parent.getContext())) {
            };
        }
        View createView = layoutInflater.inflate(creator.getLayoutId(), parent, false);
        return creator.createViewHolder(createView);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // If no model is cached for this holder, nothing is released and only the reverse map
        // entry is dropped.
        T vm = cachedViewModels.remove(holder);
        if (vm != null) {
            vm.onRecycleViewHolder(holder);
            cachedViewHolders.remove(vm);
        } else {
            for (int i = cachedViewHolders.size() - 1; i >= 0; i--) {
                if (cachedViewHolders.valueAt(i) == holder) {
                    cachedViewHolders.removeAt(i);
                }
            }
        }
    }

    @Override
    public void prependValues(List<? extends T> values) {
        super.prependValues(values);
        // Notify the new view models that we are its listener.
        setListener(values, viewModelListener);
    }

    @Override
    public void setValues(List<? extends T> values) {
        // Remove ourselves as the listener from the old values.
        setListener(getValues(), null);
        super.setValues(values);
        // Notify the new view models that we are its listener.
        setListener(values, viewModelListener);
    }
}
