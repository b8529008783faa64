/*
 * Builds one list row that shows a single driver. The constructor stores the TaxistaBean and
 * inflates the row layout straight into this LinearLayout. It then sizes the text from the shared
 * pixel value in ListaTaxistas.sizeFont and copies the driver name, brand, model, colour and plate
 * into the labels. Last, it starts a Volley network load of the driver photo. Text sizing depends
 * on getViewsByTag walking the inflated views to find those tagged "text".
 */
package com.renrirex.taxialminuto.componentes;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.renrirex.taxialminuto.R;
import com.renrirex.taxialminuto.bean.TaxistaBean;
import com.renrirex.taxialminuto.cliente.ListaTaxistas;
import com.renrirex.taxialminuto.util.Constantes;
import com.renrirex.taxialminuto.webservices.AppController;

import java.util.ArrayList;

public class LinearTaxista extends LinearLayout {

    TaxistaBean mbean;
    public LinearLayout mlinearLayout;
    Context mcontext;

    private TextView                    nomChofer;
    private TextView                    lblMarca;
    private TextView                    lblModelo;
    private TextView                    placaChofer;
    private TextView                    colorChofer;
    private TextView                    servChofer;
    private RatingBar                   rbRankChofer1;
    private RatingBar                   rbRankChofer2;

    private NetworkImageView            imagen;

    /**
     * The bean must not be null, because inflate() reads it at once; every label is filled before
     * the constructor returns.
     */
    public LinearTaxista(Context context,TaxistaBean bean) {
        super(context);
        mcontext = context;
        mbean = bean;
        inflate();
    }

    private void inflate(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mlinearLayout = new LinearLayout(getContext());
        // Passing this as the root attaches the layout's views as children of this row, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.item_servicio_conductores,this);

        nomChofer       = (TextView) findViewById(R.id.lblChofer);
        lblMarca        = (TextView) findViewById(R.id.lblMarca);
        lblModelo       = (TextView) findViewById(R.id.lblModulo);
        placaChofer     = (TextView) findViewById(R.id.lblPlaca);
        colorChofer     = (TextView) findViewById(R.id.lblColor);
        servChofer      = (TextView) findViewById(R.id.lblServicio);
        imagen          = (NetworkImageView)findViewById(R.id.imgConductor);

        //RELLENAR FUENTE
        int sizeFont = ListaTaxistas.sizeFont;

        // The name is 5 pixels larger than the other labels; with sizeFont 30, for example, the
        // name is 35 px and each tagged label is 30 px.
        nomChofer.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont + 5);
        // Each view tagged "text" is cast to TextView, so the layout may put that tag only on
        // TextViews.
        for(View item: getViewsByTag(this,"text"))
            ((TextView)item).setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeFont);

        //RELLENAR ELEMENTO
        nomChofer.setText(mbean.getNombreConductor());
        lblMarca.setText(mbean.getMarca());
        lblModelo.setText(mbean.getModelo());
        colorChofer.setText(mbean.getColorTaxi());
        placaChofer.setText(mbean.getPlacaTaxi());

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // The URL is the image base plus the bean's photo file name, and the ImageLoader fetches
        // it asynchronously. The default resource set next is the fallback image.
        imagen.setImageUrl(Constantes.URL_IMAGENES + mbean.getFoto(), imageLoader);
        imagen.setDefaultImageResId(R.drawable.conductor);

    }

    /**
     * Depth-first recursive search that returns every descendant whose tag equals the given
     * string. A matching ViewGroup is added after its matching descendants, the root itself is
     * never tested, and the list is empty when nothing matches.
     */
    private ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }
}
