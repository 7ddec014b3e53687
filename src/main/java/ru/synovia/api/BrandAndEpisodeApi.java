/*
 * Starts a brand request and an episode request side by side and combines their results into one
 * BrandAndEpisodeModel. Each answer is kept in a field, and end() checks whether both are present.
 * The combined model is delivered once the second non-null result arrives, whichever request
 * finishes first. Errors and null results are passed to the same callback as they come.
 */
package ru.synovia.api;

import android.app.Activity;

import ru.synovia.model.BrandAndEpisodeModel;
import ru.synovia.model.BrandModel;
import ru.synovia.model.MetadataModel;
import ru.synovia.model.VideosBrandModel;

import trikita.log.Log;

public class BrandAndEpisodeApi {

    private Activity mActivity;
    private BrandModel brand;
    private VideosBrandModel videos;
    private ICallBackTApi<BrandAndEpisodeModel> callBackApi;

    public BrandAndEpisodeApi(Activity activity) {
        mActivity = activity;
    }

    public void request(int brandID, int episodeID, final ICallBackTApi<BrandAndEpisodeModel> apiCallBackT) {
        callBackApi = apiCallBackT;
        // BrandApi uses the ten-minute cached request, so the brand callback may run from the
        // cache before the episode request is even sent.
        BrandApi<BrandModel> brandApi = new BrandApi<>(mActivity);
        brandApi.request(brandID, new ICallBackTApi<BrandModel>() {
            @Override
            public void onComplete(BrandModel object, int totalCount, MetadataModel metadata) {
                // Stored before the null check, so end() always sees the latest brand answer.
                brand = object;
                // A null brand is reported as an error, as a null episode is below.
                if (object == null) {
                    callBackApi.onException(new RequestException("null"));
                } else
                    end();
            }

            @Override
            public void onException(RequestException exception) {
                callBackApi.onException(exception);
                end();
            }
        });
        EpisodeApi<VideosBrandModel> episodeApi = new EpisodeApi<>(mActivity);
        episodeApi.request(episodeID, new ICallBackTApi<VideosBrandModel>() {
            @Override
            public void onComplete(VideosBrandModel object, int totalCount, MetadataModel metadata) {
                videos = object;
                if (object == null) {
                    callBackApi.onException(new RequestException("null"));
                } else
                    end();
            }

            @Override
            public void onException(RequestException exception) {
                callBackApi.onException(exception);
                end();
            }
        });
    }

    private void end() {
        Log.d("http end", brand, videos);
        // Does nothing until both fields are set; the combined result reports a total count of 1
        // and no metadata.
        if (brand != null && videos != null) {
            BrandAndEpisodeModel brandAndEpisodeModel = new BrandAndEpisodeModel();
            brandAndEpisodeModel.brandModel = brand;
            brandAndEpisodeModel.videosBrandModel = videos;
            callBackApi.onComplete(brandAndEpisodeModel, 1, null);
        }
    }
}
