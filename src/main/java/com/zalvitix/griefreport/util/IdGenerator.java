package com.zalvitix.griefreport.util;

public class IdGenerator {
}
