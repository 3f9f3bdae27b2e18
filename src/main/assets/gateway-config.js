// The gateway's base URL comes from the app (HimanoonNativeConfig); without the bridge it is empty.
window.HimanoonConfig = {
  baseUrl: window.HimanoonNativeConfig ? String(HimanoonNativeConfig.getGatewayBaseUrl()).replace(/\/+$/, "") : ""
};
