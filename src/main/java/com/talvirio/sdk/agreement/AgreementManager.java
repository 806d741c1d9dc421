/*
 * Keeps per-ad state keyed by the entity's create id in three maps: the parsed VastEntity, its
 * VastPlayerController and the caller's AgreementShowListener. parseAgreementData hands raw VAST
 * text to AgreementTask and relays its callbacks to the caller. show checks the entity, registers
 * all three entries under its id and then starts the controller. resume and pause find that
 * controller again through the same id. The context from the last show call is kept here and read
 * back by SimpleNetwork when it builds its User-Agent.
 */
package com.talvirio.sdk.agreement;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VastPlayerController;

import java.util.HashMap;
import java.util.Map;

public class AgreementManager {
    private static final String TAG = "AgreementManager";

    /**
     * Created on the first getInstance call and shared after that; the constructor is public, so
     * an instance made with new has its own separate maps.
     */
    private static AgreementManager instance;
    /**
     * Context from the most recent show call that got past the null-entity check; it stays null
     * until then.
     */
    private Context context = null;

    /**
     * All three maps use createId as the key, so a later show with the same id replaces the
     * earlier entity, listener and controller.
     */
    private Map<String,VastEntity> vastEntityMap;
    private Map<String,VastPlayerController> controllerMap;
    private Map<String,AgreementShowListener> showListenerMap;

    public AgreementManager(){
        vastEntityMap = new HashMap<>();
        controllerMap = new HashMap<>();
        showListenerMap = new HashMap<>();
    }

    public static AgreementManager getInstance(){
        if(instance == null){
            instance = new AgreementManager();
        }

        return instance;
    }

    /**
     * parse vast string
     * @param adSize  ad size
     * @param vastData  ad data
     * @param parseListener vast parse listener
     */
    public void parseAgreementData(AgreementAdSize adSize,String vastData,AgreementParseListener parseListener){

        // The wrapper forwards each of the four callbacks only when parseListener is non-null, so
        // a null listener just drops the results; a successful parse is also logged.
        new AgreementTask().execute(adSize,vastData,new AgreementParseListener(){

            @Override
            public void onStartParse() {
                if(parseListener!=null){
                    parseListener.onStartParse();
                }
            }

            @Override
            public void onParseSuccess(VastEntity vastEntity) {
                Log.e(TAG, "onParseSuccess :"+vastEntity );
                if(parseListener!=null){
                    parseListener.onParseSuccess(vastEntity);
                }
            }

            @Override
            public void onParseFailed() {
                if(parseListener!=null){
                    parseListener.onParseFailed();
                }
            }

            @Override
            public void onParseCanceled() {
                if(parseListener!=null){
                    parseListener.onParseCanceled();
                }
            }
        });
    }



    public void show(Context context,VastEntity vastEntity ,boolean isImmediately ,AgreementShowListener showListener){
        show(context,1,vastEntity,isImmediately,showListener);
    }


    /**
     * Both rejections report code 132 and return before anything is registered; a null entity is
     * rejected before the context is stored, an empty id after it.
     */
    public void show(Context context,int type,VastEntity vastEntity ,boolean isImmediately,AgreementShowListener showListener){
        if(vastEntity==null){
            if(showListener!=null){
                showListener.onShowError(132,"no ad found.");
            }

            return;
        }

        this.context = context;
        String createId = vastEntity.getCreateId();
        if(TextUtils.isEmpty(createId)){
            if(showListener!=null){
                showListener.onShowError(132,"missing ad id.");
            }
            return;
        }

        // Registration must come before startPlayer, which is given only the id and not the
        // entity.
        setVastEntity(createId,vastEntity);

        // A null listener is stored too, replacing any earlier listener for this id.
        addShowListener(createId,showListener);

        //create controller;
        VastPlayerController controller = new VastPlayerController();
        controller.setCloseBtnImmediately(isImmediately);
        setController(createId,controller);

        // Type 1 is what the four-argument overload passes; any other value plays the entity
        // object directly through playVast.
        if(type == 1) {//加载，展示
            controller.startPlayer(context,createId);
        }else {
            controller.playVast(context, vastEntity);
        }
        Log.e("devuser","重置线程："+Thread.currentThread().getName());
    }

    /**
     * vastEntity must be non-null; if no controller is registered for its id, the call does
     * nothing.
     */
    public void resume(VastEntity vastEntity){
        VastPlayerController controller = getController(vastEntity.getCreateId());
        if(controller!=null){
            controller.resume();
        }
    }

    public void pause(VastEntity vastEntity){
        VastPlayerController controller = getController(vastEntity.getCreateId());
        if(controller!=null){
            controller.pause();
        }
    }

    /**
     * Returns null for an id that show never registered or that removeController has dropped.
     */
    public VastPlayerController getController(String createId){
        if(controllerMap.containsKey(createId)){
            return controllerMap.get(createId);
        }

        return null;
    }

    public void setController(String createId,VastPlayerController controller){
        controllerMap.put(createId,controller);
    }

    /**
     * Removes only the controller; the entity and listener for the same id stay in their maps.
     */
    public void removeController(String createId){
        controllerMap.remove(createId);
    }

    public AgreementShowListener getShowListener(String createId) {
        if(showListenerMap.containsKey(createId)){
            return showListenerMap.get(createId);
        }
        return null;
    }

    public void addShowListener(String createId, AgreementShowListener showListener) {
        this.showListenerMap.put(createId, showListener);
    }

    public void clearShowListener(String createId) {
        this.showListenerMap.remove(createId);
    }

    public VastEntity getVastEntity(String createId) {
        if(vastEntityMap.containsKey(createId)){
            return vastEntityMap.get(createId);
        }
        return null;
    }

    public void setVastEntity(String createId,VastEntity vastEntity) {
        this.vastEntityMap.put(createId,vastEntity);
    }


    public Context getVastContext(){
        return this.context;
    }

}
