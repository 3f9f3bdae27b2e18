// The gateway's live channel list: GET {base}/api/v1/live/channels gives {"channels": [{id, name, group}]}.
window.HimanoonGatewayApi = {
  channels: function () {
    return fetch(HimanoonConfig.baseUrl + "/api/v1/live/channels", { headers: { Accept: "application/json" } })
      .then(function (response) {
        if (!response.ok) throw new Error("Gateway HTTP " + response.status);
        return response.json();
      })
      .then(function (body) { return Array.isArray(body.channels) ? body.channels : []; });
  }
};
