package com.galsavik.crack.main

import android.app.Application

import com.google.firebase.FirebaseApp

import io.branch.referral.Branch

class CustomApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Runs once per process, before any activity or service starts.
        FirebaseApp.initializeApp(this)

        Branch.getAutoInstance(this)
    }
}
