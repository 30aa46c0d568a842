package com.android.quavivan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritia.mobikimtv.R;

import java.util.List;

public class ArticlesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_articles);

        ListView lvArticles;

        ArrayAdapter<Article> adapter = new ArticleAdapter(this, R.layout.article_list_item);

        TextView tvEmpty = (TextView) findViewById(R.id.textView);
        lvArticles = (ListView) findViewById(R.id.lisView);
        lvArticles.setEmptyView(tvEmpty);
        lvArticles.setAdapter(adapter);

        List<Article> articles = getIntent().getParcelableArrayListExtra(StartupActivity.EXTRA_ARTICLES);
        if (articles != null)
            for (Article article : articles)
                adapter.add(article);
    }

}
