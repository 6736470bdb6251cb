package com.telmenix.wash.rsp;

public class DeleteUserAddressRsp extends BaseResponce {
//response no result
}
