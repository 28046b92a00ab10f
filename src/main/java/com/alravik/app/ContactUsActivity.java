/*
 * A contact screen fragment in which each image in the inflated layout opens one web link, and a
 * back button leaves the screen. Every Action method follows the same pattern. It finds one
 * ImageView in rootView and gives it a listener that reads a string resource on each tap and hands
 * it to openUrl. openUrl starts a generic view intent for that URL. All of these methods depend on
 * rootView being set, so they only work after setContent.
 */
package com.alravik.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.valrilin.app.util.Utils;

public class ContactUsActivity extends Fragment {
    /************** Variables Declarations ***************/
    View rootView;
    private int screenSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The mask keeps only the screen-size bits of screenLayout, leaving a single
        // SCREENLAYOUT_SIZE_ constant in screenSize.
        screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        // setContent has to run before the Action calls below, since each one calls findViewById
        // on rootView.
        setContent(inflater, container);

        anbaMosuaYTAction();

        anbaMosuaTWAction();

        anbaRafaelTWAction();

        anbaRafaelFBAction();

        alravikWebAction();

        alravikYTAction();

        alravikTWAction();

        alravikFBAction();

        mahraganWebAction();

        mahraganYTAction();

        mahraganTWAction();

        mahraganFBAction();

        tefolaFBAction();

        e3dadayFBAction();

        thanwayFBAction();

        gam3aFBAction();

        // The order of these wiring calls does not matter because each one touches only its own
        // view.
        backBtnAction();
        return rootView;
    }

    private void setContent(LayoutInflater inflater, ViewGroup container) {
        Utils.getDisplayMetrics(getActivity());
        rootView = inflater.inflate(R.layout.activity_contactus, container,
                false);
    }

    /**
     * Each Action method looks up an ImageView whose id matches the method's name and opens the
     * URL from its paired string resource. To add a link, follow the same shape with a new id and
     * resource.
     */
    public void anbaMosuaYTAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.anbaMosuaYTAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is read inside onClick rather than when the listener is wired, so it
                // resolves against the resources in effect at tap time.
                openUrl(getResources().getString(R.string.anba_mosua_yt_url));
            }
        });

    }

    public void anbaMosuaTWAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.anbaMosuaTWAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.anba_mosua_tw_url));
            }
        });

    }

    public void anbaRafaelTWAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.anbaRafaelTWAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.anba_rafael_tw_url));
            }
        });

    }

    public void anbaRafaelFBAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.anbaRafaelFBAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.anba_rafael_fb_url));
            }
        });

    }

    /**
     * Same pattern as above; only the view id and the string resource differ.
     */
    public void alravikWebAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.alravikWebAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.alravik_web_url));
            }
        });

    }

    public void alravikYTAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.alravikYTAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.alravik_yt_url));
            }
        });

    }

    public void alravikTWAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.alravikTWAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.alravik_tw_url));
            }
        });

    }

    public void alravikFBAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.alravikFBAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.alravik_fb_url));
            }
        });

    }

    public void mahraganWebAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.mahraganWebAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.mahragan_web_url));
            }
        });

    }

    public void mahraganYTAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.mahraganYTAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.mahragan_yt_url));
            }
        });

    }

    public void mahraganTWAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.mahraganTWAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.mahragan_tw_url));
            }
        });

    }

    public void mahraganFBAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.mahraganFBAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.mahragan_fb_url));
            }
        });

    }

    /**
     * Same pattern, bound to tefolaFBAction and tefola_fb_url.
     */
    public void tefolaFBAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.tefolaFBAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.tefola_fb_url));
            }
        });

    }

    public void e3dadayFBAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.e3dadayFBAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.e3daday_fb_url));
            }
        });

    }

    public void thanwayFBAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.thanwayFBAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.thanway_fb_url));
            }
        });

    }

    public void gam3aFBAction() {
        ImageView linkImage = (ImageView) rootView
                .findViewById(R.id.gam3aFBAction);

        linkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getResources().getString(R.string.gam3a_fb_url));
            }
        });

    }

    public void backBtnAction() {
        Button backBtn = (Button) rootView.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this fragment manager's back stack has any entries, one tap pops only the top
                // one and shows the previous fragment. With an empty stack the host activity
                // finishes instead, so the first screen closes the app's activity.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    getFragmentManager().popBackStack();
                else
                    getActivity().finish();
            }
        });
    }

    /**
     * The intent names no component, so the system chooses a handler for the URI, such as a
     * browser or an app registered for that link. If no activity can handle it, startActivity
     * throws ActivityNotFoundException to the calling click handler.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Uri.parse does not check the string, so a resource without a scheme such as https gives
        // a URI that browsers will not match.
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
