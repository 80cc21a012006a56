package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdResult;

public interface AdInstance {

    void attach(@Nullable Object ad);

    String getAdUnitId();

    void stop();

    AdResult getPreviousResult();

    @NonNull
    AdResult getResult();

    void release();

    void resume();

    @Nullable
    Object getAd();

    void start();
}
