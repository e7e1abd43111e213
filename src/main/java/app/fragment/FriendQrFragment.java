/*
 * Shows a friend code passed in the arguments, both as text and as a QR image. newInstance stores
 * the code under "friendCode". onActivityCreated writes the code into the text view, then encodes
 * and renders the QR bitmap on the IO scheduler. The bitmap is delivered on the main thread, where
 * the progress bar is hidden and the image is set. The subscription is kept in a field so
 * onDestroyView can dispose it before the view is torn down.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmetor.gomipoi.R;

import common.fragment.BaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import lib.qr.QrBitmapRenderer;
import lib.qr.QrEncoder;

public class FriendQrFragment extends BaseFragment
{
    /**
     * Subscription of the running QR load; it stays null when onActivityCreated returns early
     * because the view or the code is missing.
     */
    private Disposable disposable;

    public static FriendQrFragment newInstance(String code)
    {
        FriendQrFragment fragment = new FriendQrFragment();
        Bundle bundle = new Bundle();

        bundle.putString("friendCode", code);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returns without touching the view when no code was stored; getArguments is expected to be
     * non-null because newInstance always sets a Bundle.
     */
    private void showCode(View view)
    {
        Bundle bundle = getArguments();
        String code = bundle.getString("friendCode");

        if (code == null) {
            return;
        }

        TextView text = (TextView)view.findViewById(R.id.textViewCode);
        text.setText(code);
    }

    private void showQr(View view, Bitmap bitmap)
    {
        ImageView image = (ImageView)view.findViewById(R.id.imageView_qr);
        image.setImageBitmap(bitmap);
    }

    private ProgressBar findProgressBar(View view)
    {
        return (ProgressBar)view.findViewById(R.id.progress_bar);
    }

    /**
     * Cold Observable: nothing is encoded until subscribe runs, and subscribeOn moves encoding and
     * rendering off the main thread. An exception thrown inside subscribe is passed to the
     * subscriber's error consumer.
     */
    private Observable<Bitmap> loadQrBitmap(String code)
    {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                Bitmap bitmap = QrBitmapRenderer.render(QrEncoder.encode(code));
                emitter.onNext(bitmap);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    protected int getAdContainerId() {
        return R.id.layoutAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend_list_qr, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        if (view == null) {
            return;
        }

        showCode(view);

        Bundle bundle = getArguments();
        String code = bundle.getString("friendCode");
        if (code == null) {
            return;
        }

        // observeOn is required because the bitmap is produced on an IO thread, while views may
        // only be changed on the main thread.
        disposable = loadQrBitmap(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            // Also false for null, so a missing bitmap leaves the progress bar
                            // showing.
                            if (!(bitmap instanceof Bitmap)) {
                                return;
                            }

                            findProgressBar(view).setVisibility(View.INVISIBLE);
                            showQr(view, bitmap);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the progress bar stays visible and no image is shown.
                            throwable.printStackTrace();
                        }
                    }
                );
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a late result from reaching the views of a destroyed layout.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }
}
