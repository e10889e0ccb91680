/*
 * An activity with no members; all behaviour comes from AppCompatActivity.
 */
package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

public class EditProfile extends AppCompatActivity {
}
