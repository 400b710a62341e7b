/*
 * Builds the home screen's swipeable pages from the shared FlashActivity.themeApps list, one page
 * per entry. getCount and getPageTitle read the list's size and each entry's title. getItem reads
 * an entry's integer code and creates the fragment class that code names. setPrimaryItem later
 * reads the same code again, casts the page now shown back to that class and calls its init
 * method. The list must be filled before the pager first asks for pages, and an entry's code must
 * stay the same while its fragment exists, because both methods depend on it.
 */
package com.talvibex.appstorevn.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talvibex.appstorevn.FlashActivity;
import com.talvibex.appstorevn.fragment.CollectionFragment;
import com.talvibex.appstorevn.fragment.GameOnlineFragment;
import com.talvibex.appstorevn.fragment.MiniGameFragment;
import com.talvibex.appstorevn.fragment.NewFragment;
import com.talvibex.appstorevn.fragment.NewsFragment;
import com.talvibex.appstorevn.fragment.NewsGirdFragment;
import com.talvibex.appstorevn.fragment.NewsListFragment;
import com.talvibex.appstorevn.fragment.SuggestFragment;
import com.talvibex.appstorevn.fragment.TopDownloadFragment;
import com.talvibex.appstorevn.fragment.TopFreeFragment;
import com.talvibex.appstorevn.fragment.TrendingFragment;

/**
 * A page's class is chosen by data rather than fixed by position: position 0 may be any of the
 * eleven known classes, depending on the code its list entry carries. The FragmentPagerAdapter
 * base class keeps each page in the fragment manager once built, then detaches and reattaches it
 * as the user swipes, so a page is normally built only once.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter{

    /**
     * Holds the fragment last built by getItem. getItem starts it as a blank page, which a matched
     * code replaces before it is returned.
     */
    private Fragment fragment;
    private Context context;

    /**
     * The manager given here stores every page. The base class tags each fragment with the pager's
     * view id and an item id, which by default is the position, so a stored page belongs to a
     * position and not to a class.
     */
    public HomeFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }
    /**
     * Runs whenever the pager reports which page is current, and calls init on that page, so a
     * page is primed when it becomes current. Neighbours that the pager builds ahead of time
     * beside the current page get no init until they are shown themselves. The pager can report
     * the same page again, so init may run more than once on one fragment.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // The base call runs first. It marks the new current fragment as visible to the user and
        // shows its menu, and clears both flags on the page that was current before, so init runs
        // after the visibility has been updated.
        super.setPrimaryItem(container, position, object);

        // Every position runs the same code lookup against its own themeApps entry; positions
        // above 10 share the last case.
        switch (position) {
            // With themeApps holding codes [3, 8, 2], making page 0 current reads code 3 here,
            // casts the object to NewFragment and calls its init.
            case 0:
                // The code is read again at call time rather than remembered from getItem, so it
                // must still equal the code getItem used. If it has changed, a different case is
                // picked and the cast in that case throws ClassCastException on a fragment of the
                // old class.
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        // This cast holds only because getItem built a SuggestFragment for code 0
                        // at this same position, and the base class passes that stored instance
                        // back here as object.
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        // Code 10 is the highest one handled. A code of 11 or more, or below 0,
                        // matches no case, so nothing is cast or initialised. This agrees with
                        // getItem, which leaves a plain Fragment for such a code.
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        // Each inner break stops a match from falling into the next case. Without
                        // it, the same object would be cast to the next class in the table, and
                        // that cast would throw.
                        break;
                }
                // Without this outer break, control would fall into the position 1 block, which
                // looks up the same position again, so init would run twice on page 0.
                break;
            // Page 1 with codes [3, 8, 2] reads code 8, so the object is cast to NewsFragment and
            // initialised.
            case 1:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // Page 2 with codes [3, 8, 2] reads code 2 and initialises the TopFreeFragment built
            // for it.
            case 2:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // Page 3 exists only when themeApps has at least four entries. The pager asks only for
            // positions below getCount, so a three-entry list never reaches this block.
            case 3:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // A list of five entries whose last code is 5 makes page 4 a MiniGameFragment, and
            // this block calls its init when the user swipes onto it.
            case 4:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // Jumping straight to page 5 makes only page 5 primary. The neighbours the pager
            // builds beside it get no init from that jump; each is initialised only when it
            // becomes current itself.
            case 5:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // Duplicate codes are allowed. If positions 6 and 7 both carry code 7, each position
            // has its own TrendingFragment instance, and each is initialised on its own when it is
            // shown.
            case 6:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // Codes 9 and 10 name two distinct classes, NewsListFragment and NewsGirdFragment. An
            // entry whose code flips between them after getItem ran would reach the other case and
            // fail its cast.
            case 7:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // Position 8 with code 0 is cast to SuggestFragment, even if position 0 holds some
            // other class. The class follows the entry's code, not the page's place.
            case 8:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // An entry at position 9 whose code is -1 passes every inner case. getItem left a
            // plain Fragment there, and this block skips it without any cast or init.
            case 9:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
            // A list of fourteen entries sends positions 10 to 13 here. Position 12 with code 4 is
            // cast to TopDownloadFragment and initialised, the same as code 4 at any lower
            // position.
            case 10:
            default:
                switch (FlashActivity.themeApps.get(position).getFragment()) {
                    case 0:
                        SuggestFragment suggest = (SuggestFragment) object;
                        suggest.init();
                        break;
                    case 1:
                        CollectionFragment collection = (CollectionFragment) object;
                        collection.init();
                        break;
                    case 2:
                        TopFreeFragment topFreeFragment = (TopFreeFragment) object;
                        topFreeFragment.init();
                        break;
                    case 3:
                        NewFragment newFragment = (NewFragment) object;
                        newFragment.init();
                        break;
                    case 4:
                        TopDownloadFragment topDownloadFragment = (TopDownloadFragment) object;
                        topDownloadFragment.init();
                        break;
                    case 5:
                        MiniGameFragment miniGameFragment = (MiniGameFragment) object;
                        miniGameFragment.init();
                        break;
                    case 6:
                        GameOnlineFragment gameOnlineFragment = (GameOnlineFragment) object;
                        gameOnlineFragment.init();
                        break;
                    case 7:
                        TrendingFragment trendingFragment = (TrendingFragment) object;
                        trendingFragment.init();
                        break;
                    case 8:
                        NewsFragment newsFragment = (NewsFragment) object;
                        newsFragment.init();
                        break;
                    case 9:
                        NewsListFragment newsListFragment = (NewsListFragment) object;
                        newsListFragment.init();
                        break;
                    case 10:
                        NewsGirdFragment newsGirdFragment = (NewsGirdFragment) object;
                        newsGirdFragment.init();
                        break;
                }
                break;
        }
    }

    /**
     * The base class calls this only when the fragment manager holds no fragment for this position
     * yet, for instance the first time the page comes into range. After that, the stored fragment
     * is reattached and this method is skipped. A later change to the entry's code therefore does
     * not rebuild the page.
     */
    @Override
    public Fragment getItem(int position) {
        // Code-to-class table, identical for every position: 0 Suggest, 1 Collection, 2 TopFree, 3
        // New, 4 TopDownload, 5 MiniGame, 6 GameOnline, 7 Trending, 8 News, 9 NewsList, 10
        // NewsGird. A change to this table must be repeated in setPrimaryItem. A code outside the
        // table gets a blank page, and positions above 10 share the last case.
        fragment = new Fragment();
        // No arguments are set on the new fragment. Apart from its class, the page gets nothing
        // about its list entry from this method.
        switch (position){
            case 0:
                // Codes [3, 8, 2, 15] make page 0 a NewFragment, page 1 a NewsFragment and page 2
                // a TopFreeFragment. Page 3 stays a plain Fragment, because 15 matches no case
                // below.
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        // Each matched case creates a fresh instance. Keeping it in the field lets
                        // no later call reuse it, since every call overwrites the field before the
                        // lookup.
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                // Without this break, position 0 would fall into the position 1 block. That block
                // reads the same entry and builds a second instance of the same class, which
                // replaces the first before it is returned.
                break;
            // Position 1 reads entry 1, not entry 0; with codes [3, 8, 2] it builds a
            // NewsFragment.
            case 1:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            case 2:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            // Position 3 with code 6 yields a GameOnlineFragment. The outer case only picks which
            // copy of the table runs, and the inner switch alone decides the class.
            case 3:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            // A five-entry list ending in code 5 reaches this block for position 4 and builds the
            // MiniGameFragment that setPrimaryItem later casts and initialises.
            case 4:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            case 5:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            // If positions 6 and 7 both carry code 7, this block and the next each build a
            // separate TrendingFragment. The base class stores them under different position tags,
            // so neither replaces the other.
            case 6:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            case 7:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            case 8:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            // An entry at position 9 with code -1 leaves the blank page from the start of the
            // method in place, because no inner case matches.
            case 9:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
            // Position 10 and every higher one land here. A twelve-entry list sends positions 10
            // and 11 to this block, and each reads its own entry, so position 11 with code 0 still
            // yields a SuggestFragment.
            case 10:
            default:
                switch (FlashActivity.themeApps.get(position).getFragment()){
                    case 0:
                        fragment = new SuggestFragment();
                        break;
                    case 1:
                        fragment = new CollectionFragment();
                        break;
                    case 2:
                        fragment = new TopFreeFragment();
                        break;
                    case 3:
                        fragment = new NewFragment();
                        break;
                    case 4:
                        fragment = new TopDownloadFragment();
                        break;
                    case 5:
                        fragment = new MiniGameFragment();
                        break;
                    case 6:
                        fragment = new GameOnlineFragment();
                        break;
                    case 7:
                        fragment = new TrendingFragment();
                        break;
                    case 8:
                        fragment = new NewsFragment();
                        break;
                    case 9:
                        fragment = new NewsListFragment();
                        break;
                    case 10:
                        fragment = new NewsGirdFragment();
                        break;
                }
                break;
        }
        // The returned fragment is what the base class adds to the fragment manager under this
        // position's tag, and later passes back to setPrimaryItem as object.
        return fragment;
    }

    /**
     * Reads the list size on each call, so the page count follows the list. With an empty list the
     * pager shows no pages and getItem is never called. After the list changes, the pager has to
     * be told through notifyDataSetChanged. Pages that already exist keep their fragments, because
     * by default the base adapter reports each position as unchanged.
     */
    @Override
    public int getCount() {
        // A null themeApps would throw NullPointerException here on the pager's first count check,
        // so the list must exist before the adapter is attached.
        return FlashActivity.themeApps.size();
    }

    /**
     * Supplies the label for a page, read from the same list entry whose code chose that page's
     * class.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // The pager passes only positions below getCount, so get(position) stays in range as long
        // as the list has not shrunk since the count was last read.
        return FlashActivity.themeApps.get(position).getTitle();
    }
}
