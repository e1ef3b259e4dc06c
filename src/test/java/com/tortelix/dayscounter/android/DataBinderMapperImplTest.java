/*
 * Checks the app's generated data binding mapper: DataBindingUtil resolves a BR id that only a
 * dependency knows, collectDependencies lists exactly two mappers in a set order, and the app
 * mapper itself returns null for every view shape it is given.
 */
package com.tortelix.dayscounter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    @Test
    public void dataBindingUtilReachesTheDependentMappers() {
        // Only the base adapters' mapper, a dependency of this app's mapper, knows BR id 0.
        assertEquals("_all", DataBindingUtil.convertBrIdToString(0));

        // Index 0 must be the base adapters mapper and index 1 the photo viewer one; any extra
        // dependency fails the size check.
        List<DataBinderMapper> dependencies = new DataBinderMapperImpl().collectDependencies();
        assertEquals(2, dependencies.size());
        assertTrue(dependencies.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
        assertTrue(dependencies.get(1) instanceof com.getcapacitor.community.media.photoviewer.DataBinderMapperImpl);
    }

    @Test
    public void mapperHasNoBindings() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(RuntimeEnvironment.getApplication());
        // Layout id 1 gives null with a single view, a one element array, an empty array or a null
        // array, and none of them throws.
        assertNull(mapper.getDataBinder(null, view, 1));
        assertNull(mapper.getDataBinder(null, new View[] {view}, 1));
        assertNull(mapper.getDataBinder(null, new View[0], 1));
        assertNull(mapper.getDataBinder(null, (View[]) null, 1));
    }
}
