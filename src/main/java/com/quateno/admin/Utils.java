package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.ServerRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;

public class Utils {
    /**
     * Product and category images come as paths relative to the shop's media folder.
     */
    private static final String MEDIA_URL = "http://shop.example/media/";
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        showToast(message, context);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        inputStream.close();
        return out.toString("UTF-8");
    }

    public static boolean validateEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * The number of items in the cart: the sum of the quantities of its lines.
     */
    public static int cartCount(Cart cart) {
        int count = 0;
        for (CartProduct product : cart.getProducts()) {
            count += product.getQuantity();
        }
        return count;
    }

    /**
     * The discount as "20% off" for a discounted price below the price, "" when there is none.
     */
    public static String percentOff(String price, String discountedPrice) {
        try {
            float full = Float.parseFloat(price);
            float discounted = Float.parseFloat(discountedPrice);
            return discounted < full ? Math.round(100 - 100 * discounted / full) + "% off" : "";
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Shows the placeholder for an empty or "null" url, else loads the image, taking a path that is
     * not a full URL as one under the shop's media folder.
     */
    public static void setImageWithCheck(Context context, String url, ImageView imageView) {
        if (url == null || url.isEmpty() || url.equalsIgnoreCase("null")) {
            imageView.setImageResource(R.drawable.placeholder);
            return;
        }
        Picasso.with(context).load(imageUrl(url))
                .placeholder(R.drawable.placeholder).error(R.drawable.icon_no_image).into(imageView);
    }

    /**
     * The full URL of an image, taking a path that is not a URL as one under the shop's media folder,
     * sent where the requests go (ServerRequest.address).
     */
    public static String imageUrl(String path) {
        return ServerRequest.address(path.startsWith("http") ? path : MEDIA_URL + path);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The value of a cookie that the response sets, or null.
     */
    public static String getCookie(HttpResponse response, String name) {
        for (Header header : response.getHeaders("Set-Cookie")) {
            for (HeaderElement element : header.getElements()) {
                if (element.getName().equals(name)) {
                    return element.getValue();
                }
            }
        }
        return null;
    }
}
