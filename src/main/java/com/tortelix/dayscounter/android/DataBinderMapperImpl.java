/*
 * Data binding mapper for a module with no binding layouts of its own: it creates no bindings,
 * reports no layout ids or BR names, and lists two other mappers, the base adapters one and the
 * photo viewer plugin's, as dependencies for the binding library to consult.
 */
package com.tortelix.dayscounter.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray tagRequirements = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(2);
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        mappers.add(new com.getcapacitor.community.media.photoviewer.DataBinderMapperImpl());
        return mappers;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, View view, int layoutId) {
        int tagRequirement = tagRequirements.get(layoutId);
        if (tagRequirement > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Null tells the caller this mapper has no binding for the layout id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, View[] view, int layoutId) {
        // A null or empty array returns before view[0] is read, avoiding an index error.
        if (view == null || view.length == 0) {
            return null;
        }
        int tagRequirement = tagRequirements.get(layoutId);
        if (tagRequirement > 0) {
            if (view[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // This module has no binding layouts.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // This module declares no BR ids.
        return null;
    }
}
