/*
 * Maps layout ids and binding variable ids for this module's data binding setup. The lookup tables
 * are empty except for variable id 0, so every binder request returns null and every tag lookup
 * returns 0. Requests for other layouts go to the base adapters mapper through the dependency
 * list.
 */
package com.weltalin.ad.sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SdkBinderMapper extends DataBinderMapper {

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 because exactly one dependent mapper is added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  
  /**
   * Empty table, so get() returns the default 0 for every layout id and no layout ever needs a
   * root tag.
   */
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Since tagRequiredIds is empty, this check never throws, and a view with a null tag still
    // just gets null.
    if (tagRequiredIds.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Null tells the caller this mapper has no binding for the layout, so the lookup can fall
    // through to the mappers from collectDependencies().
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which avoids an index error.
    if(views == null || views.length == 0) {
      return null;
    }
    if (tagRequiredIds.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  

  @Override
  public int getLayoutId(String tag) {
    // Checking for null first keeps a null key away from the HashMap; an unknown tag also gives 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = NameToIdMap.nameToIds.get(tag);
    // Unboxes only when a value was found. Otherwise it returns 0, which means the layout is not
    // known.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 resolves, to "_all". Any other id gives null.
    String tmpVal = IdToNameMap.idToNames.get(localId);
    return tmpVal;
  }

  
  private static class IdToNameMap {
    final static SparseArray<String> idToNames = new SparseArray(1);
    static {
      idToNames.put(0, "_all");
    }
  }
  
  private static class NameToIdMap {
    final static HashMap<String, Integer> nameToIds = new HashMap<>(0);
  }
}
