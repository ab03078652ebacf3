package com.galsavik.crack.main

import com.galsavik.crack.utils.App

import com.google.firebase.FirebaseApp

import io.branch.referral.Branch

class CustomApplication : App() {
    override fun onCreate() {
        super.onCreate()

        // Runs once per process, before any activity or service starts.
        FirebaseApp.initializeApp(this)

        Branch.getAutoInstance(this)
    }
}
