package com.melnetor.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.ShopConfig;

import java.util.List;

/**
 * The filter shop: lists the shop's new filters; choosing one returns RESULT_OK with "filter_use".
 */
public class ShopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FilterManager.init(this);
        final List<Filter> filters = FilterManager.getShopFilters();
        ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (Filter filter : filters) {
            names.add(filter.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("filter_use", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
        ShopConfig.getInstance(this).markAllSeen();
    }
}
