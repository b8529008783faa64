// Stand-in for Facebook's Response: carries nothing (the stand-in "me" request always succeeds).
package com.facebook;

public class Response {
}
