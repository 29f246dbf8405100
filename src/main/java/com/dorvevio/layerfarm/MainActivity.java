/*
 * Starts the Cordova web interface at its launch URL, then starts layerFarmService in the
 * background.
 */
package com.dorvevio.layerfarm;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        startService(new Intent(this, layerFarmService.class));
    }
}
