package com.galsavik.crack.main

import com.galsavik.crack.utils.App

import com.google.firebase.FirebaseApp

import io.branch.referral.Branch

class CustomApplication : App() {
    override fun onCreate() {
        super.onCreate()

        // Runs once per process, before any activity or service starts.
        FirebaseApp.initializeApp(this)

        // Branch's API: the stand-in's when crack.branch.url is set (by the start and the tests), as RetrofitFactory does.
        System.getProperty("crack.branch.url")?.let { Branch.setAPIUrl(it) }
        Branch.getAutoInstance(this)
    }
}
